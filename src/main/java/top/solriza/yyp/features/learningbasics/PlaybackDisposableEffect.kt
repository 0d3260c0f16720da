/*
 * Cleanup result for a Compose DisposableEffect. It reads the shared job and waiter holders only
 * at dispose time, so it cancels whatever they hold then, not what they held when it was created.
 */
package top.solriza.yyp.features.learningbasics

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer

internal class PlaybackDisposableEffect(
    private val audioPlayer: RemoteSpeechAudioPlayer,
    private val playbackJob: MutableState<Job?>,
    private val playbackWaiter: MutableState<CompletableDeferred<Boolean>?>,
) : DisposableEffectResult {
    // Stops any running playback and frees the player when the screen leaves composition.
    override fun dispose() {
        playbackJob.value?.cancel()
        // Cancelling the deferred makes any await on it throw CancellationException.
        playbackWaiter.value?.cancel()
        audioPlayer.release()
    }
}
