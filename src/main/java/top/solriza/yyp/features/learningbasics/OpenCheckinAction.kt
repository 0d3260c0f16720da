/*
 * Wraps a call to openCheckin as a no-argument function, so it can be passed as a callback that
 * carries the check-in handler, the sequence player and the shared playback state.
 */
package top.solriza.yyp.features.learningbasics

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job
import top.solriza.yyp.core.media.RemoteSpeechSequencePlayer

internal class OpenCheckinAction(
    private val onOpenCheckin: () -> Unit,
    private val sequencePlayer: RemoteSpeechSequencePlayer,
    private val playbackRequestId: MutableState<Int>,
    private val playbackJob: MutableState<Job?>,
    private val playbackMode: MutableState<BeginnerPlaybackMode>,
    private val currentItemId: MutableState<String?>,
) : () -> Unit {
    /**
     * openCheckin receives the MutableState holders rather than their values, so it works on the
     * state as it stands at the moment of the call.
     */
    override fun invoke() {
        openCheckin(
            onOpenCheckin = onOpenCheckin,
            sequencePlayer = sequencePlayer,
            playbackRequestId = playbackRequestId,
            playbackJob = playbackJob,
            playbackMode = playbackMode,
            currentItemId = currentItemId,
        )
    }
}
