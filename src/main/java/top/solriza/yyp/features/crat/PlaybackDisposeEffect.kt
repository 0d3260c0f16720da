/*
 * Runs when the Compose effect leaves. It cancels the running playback job, then any pending
 * waiter, then releases the audio player.
 */
package top.solriza.yyp.features.crat

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer

class PlaybackDisposeEffect(
    private val audioPlayer: RemoteSpeechAudioPlayer,
    private val playbackJob: MutableState<Job?>,
    private val playbackWaiter: MutableState<CompletableDeferred<Boolean>?>
) : DisposableEffectResult {
    override fun dispose() {
        playbackJob.value?.cancel()
        playbackWaiter.value?.cancel()
        // Either holder may be null, in which case that step is skipped and the player is still
        // released.
        audioPlayer.release()
    }
}
