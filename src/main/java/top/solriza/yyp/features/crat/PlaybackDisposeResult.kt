/*
 * Disposal result that stops playback in a fixed order: it cancels the stored job, then any
 * pending waiter, then releases the player.
 */
package top.solriza.yyp.features.crat

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer

private class PlaybackDisposeResult(
    private val audioPlayer: RemoteSpeechAudioPlayer,
    private val playbackJobState: MutableState<Job?>,
    private val playbackWaiterState: MutableState<CompletableDeferred<Boolean>?>
) : DisposableEffectResult {
    override fun dispose() {
        // Safe calls skip holders that are empty; release still runs.
        playbackJobState.value?.cancel()
        playbackWaiterState.value?.cancel()
        audioPlayer.release()
    }
}
