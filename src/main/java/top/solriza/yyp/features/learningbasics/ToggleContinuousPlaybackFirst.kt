/*
 * Captures the active lesson group, a coroutine scope, the player, the shared playback state
 * holders and the current script mode in a no-argument function that calls
 * toggleContinuousPlayback. The group and scope are fixed when the instance is built. The state
 * holders are passed by reference, so the call sees their values at the moment of invocation.
 * currentScriptMode is a read-only State, while the other holders are MutableState.
 */
package top.solriza.yyp.features.learningbasics

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer
import top.solriza.yyp.core.settings.ContentScriptMode

internal class ToggleContinuousPlaybackFirst(
    private val activeGroup: JyutpingLessonGroup,
    private val coroutineScope: CoroutineScope,
    private val playbackMode: MutableState<JyutpingBasicsPlaybackMode>,
    private val audioPlayer: RemoteSpeechAudioPlayer,
    private val playbackJob: MutableState<Job?>,
    private val playbackWaiter: MutableState<CompletableDeferred<Boolean>?>,
    private val currentItemId: MutableState<String>,
    private val playbackError: MutableState<String>,
    private val playTimes: MutableState<Int>,
    private val currentScriptMode: State<ContentScriptMode>,
) : () -> Unit {
    /**
     * activeGroup, coroutineScope and audioPlayer are passed as group, scope and player, and the
     * rest keep their names.
     */
    override fun invoke() = toggleContinuousPlayback(
        group = activeGroup,
        scope = coroutineScope,
        playbackMode = playbackMode,
        player = audioPlayer,
        playbackJob = playbackJob,
        playbackWaiter = playbackWaiter,
        currentItemId = currentItemId,
        playbackError = playbackError,
        playTimes = playTimes,
        currentScriptMode = currentScriptMode,
    )
}
