/*
 * Play callback bound to one favorite. invoke forwards the item to play, together with the cache,
 * coroutine scope, player, service and session. It also passes the state holders for the notice,
 * the playing and synthesizing uuids, the audio key, the settings, the VIP flag and the generation
 * counter.
 */
package top.solriza.yyp.features.profile

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer
import top.solriza.yyp.features.translate.TranslatePlaybackSettings
import top.solriza.yyp.features.translate.TranslateService

/**
 * State is kept as holders rather than read values, so play sees what they contain when the
 * callback runs, not at construction.
 */
private class PlayFavoriteAction(
    private val item: TranslateFavoriteItem,
    private val audioUrlCache: SnapshotStateMap<String, String>,
    private val coroutineScope: CoroutineScope,
    private val notice: MutableState<TranslateFavoriteNotice?>,
    private val playingUuid: MutableState<String>,
    private val audioPlayer: RemoteSpeechAudioPlayer,
    private val playingAudioKey: MutableState<String>,
    private val session: AuthSession?,
    private val playbackSettings: MutableState<TranslatePlaybackSettings>,
    private val isVip: MutableState<Boolean>,
    private val playbackGeneration: MutableIntState,
    private val translateService: TranslateService,
    private val synthesizingUuid: MutableState<String>,
) : () -> Unit {
    /**
     * session may be null and is passed through unchanged.
     */
    override fun invoke() {
        play(
            audioUrlCache,
            coroutineScope,
            notice,
            playingUuid,
            audioPlayer,
            playingAudioKey,
            session,
            playbackSettings,
            isVip,
            playbackGeneration,
            translateService,
            synthesizingUuid,
            item,
        )
    }

}
