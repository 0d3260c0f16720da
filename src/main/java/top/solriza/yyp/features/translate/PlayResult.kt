/*
 * Exposes result audio playback as a one-string callback. Each call forwards sixteen captured
 * values and then the text. These are the direction, the inline playback controller, a snapshot
 * map of cached audio URLs, the scope, the error and notice holders, the playback settings, the
 * VIP flag, the login-dialog holders, the session, the generation counter, the service, the speech
 * player, and the playing and synthesizing keys.
 */
package top.solriza.yyp.features.translate

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer

/** Callback that plays the audio of a translation result, bound to the screen's state. */
internal class PlayResult(
    private val direction: MutableState<TranslateDirection>,
    private val inlineJyutpingPlayback: TranslateInlineJyutpingPlaybackController,
    private val audioUrlCache: SnapshotStateMap<String, String>,
    private val coroutineScope: CoroutineScope,
    private val errorMessage: MutableState<String?>,
    private val playbackSettings: MutableState<TranslatePlaybackSettings>,
    private val isVip: MutableState<Boolean>,
    private val playingAudioKey: MutableState<String?>,
    private val audioPlayer: RemoteSpeechAudioPlayer,
    private val session: AuthSession?,
    private val loginDialogMessageResId: MutableState<Int?>,
    private val showLoginDialog: MutableState<Boolean>,
    private val playbackGeneration: MutableState<Int>,
    private val service: TranslateService,
    private val synthesizingAudioKey: MutableState<String?>,
    private val notice: MutableState<TranslateNotice?>
) : (String) -> Unit {
    /**
     * Three captured holders share the type MutableState<String?>: errorMessage, playingAudioKey
     * and synthesizingAudioKey. A misordered argument among them would still compile but would
     * hand playResult the wrong holder.
     */
    override fun invoke(text: String) = playResult(direction,inlineJyutpingPlayback,audioUrlCache,coroutineScope,errorMessage,playbackSettings,isVip,playingAudioKey,audioPlayer,session,loginDialogMessageResId,showLoginDialog,playbackGeneration,service,synthesizingAudioKey,notice,text)
}
