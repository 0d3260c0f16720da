/*
 * Cleanup for a DisposableEffect: on dispose it cancels any running playback job and then releases
 * the sequence player.
 */
package top.solriza.yyp.features.learningbasics

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job
import top.solriza.yyp.core.media.RemoteSpeechSequencePlayer

internal class PlaybackDisposable(
    private val sequencePlayer: RemoteSpeechSequencePlayer,
    private val playbackJob: MutableState<Job?>,
) : DisposableEffectResult {
    override fun dispose() {
        // When no job is stored, the cancel step is skipped.
        playbackJob.value?.cancel()
        sequencePlayer.release()
    }
}
