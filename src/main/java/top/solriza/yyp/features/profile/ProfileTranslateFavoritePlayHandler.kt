/*
 * Captures the playback dependencies once and returns a callback that forwards a tapped favorite
 * item, together with all of them, to play.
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
 * The states are passed as holders rather than read here, so their values are taken at tap time,
 * not when this lambda is built. Argument order must follow play's parameter list, which differs
 * from this function's own order. Since playingUuid, playingAudioKey and synthesizingUuid are all
 * MutableState<String>, swapping them would still compile.
 */
private fun playHandler(
    audioUrlCache: SnapshotStateMap<String, String>,
    scope: CoroutineScope,
    notice: MutableState<TranslateFavoriteNotice?>,
    playingUuid: MutableState<String>,
    player: RemoteSpeechAudioPlayer,
    playingAudioKey: MutableState<String>,
    session: AuthSession?,
    playbackSettings: MutableState<TranslatePlaybackSettings>,
    isVip: MutableState<Boolean>,
    playbackGeneration: MutableIntState,
    service: TranslateService,
    synthesizingUuid: MutableState<String>
): (TranslateFavoriteItem) -> Unit =
    { item: TranslateFavoriteItem ->
        play(
            audioUrlCache,
            scope,
            notice,
            playingUuid,
            player,
            playingAudioKey,
            session,
            playbackSettings,
            isVip,
            playbackGeneration,
            service,
            synthesizingUuid,
            item
        )
    }
