/*
 * Wraps toggleContinuousPlayback as a no-argument callback that carries the lesson group, the
 * coroutine scope, the player, the audio cache and the shared playback state.
 */
package top.solriza.yyp.features.learningbasics

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import top.solriza.yyp.core.media.RemoteSpeechAudioCache
import top.solriza.yyp.core.media.RemoteSpeechSequencePlayer

/**
 * latestSpeed is typed as read-only State, so this action can read the speed but cannot change it
 * through this reference, unlike the MutableState speed that ItemContent holds.
 */
internal class ToggleContinuousPlaybackAction(
    private val group: BeginnerLessonGroup,
    private val scope: CoroutineScope,
    private val playbackMode: MutableState<BeginnerPlaybackMode>,
    private val sequencePlayer: RemoteSpeechSequencePlayer,
    private val playbackRequestId: MutableState<Int>,
    private val playbackJob: MutableState<Job?>,
    private val currentItemId: MutableState<String?>,
    private val playbackError: MutableState<String?>,
    private val audioCache: RemoteSpeechAudioCache,
    private val latestSpeed: State<BeginnerPlaybackSpeed>,
) : () -> Unit {
    /**
     * The holders are passed rather than their values, so toggleContinuousPlayback sees the state
     * as it is at the moment of the tap, not as it was when the action was built.
     */
    override fun invoke() {
        toggleContinuousPlayback(
            group = group,
            scope = scope,
            playbackMode = playbackMode,
            sequencePlayer = sequencePlayer,
            playbackRequestId = playbackRequestId,
            playbackJob = playbackJob,
            currentItemId = currentItemId,
            playbackError = playbackError,
            audioCache = audioCache,
            latestSpeed = latestSpeed,
        )
    }
}
