/*
 * Cleanup returned from a DisposableEffect. When the effect leaves composition or its keys change,
 * dispose clears the timer job, stops playback through the shared state holders, then releases the
 * audio player.
 */
package top.solriza.yyp.features.crat

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer

class PlaybackDisposable(
    private val audioPlayer: RemoteSpeechAudioPlayer,
    private val timerJobState: MutableState<Job?>,
    private val playbackJobState: MutableState<Job?>,
    private val playbackWaiterState: MutableState<CompletableDeferred<Boolean>?>,
    private val playingEntryIdState: MutableState<String>,
) : DisposableEffectResult {
    override fun dispose() {
        clearTimer(timerJobState)
        stopPlayback(audioPlayer, playbackJobState, playbackWaiterState, playingEntryIdState)
        // stopPlayback is handed the player, so release runs after it.
        audioPlayer.release()
    }

}
