/*
 * Captures one lesson item with its active group, a coroutine scope and the shared playback state
 * holders in a no-argument function object. Every field is fixed at construction, so each instance
 * always plays the same item and group, and a new instance is needed when either changes. The
 * MutableState holders, by contrast, are read and written by reference through
 * startSinglePlayback.
 */
package top.solriza.yyp.features.learningbasics

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer

internal class StartSinglePlaybackAction(
    private val item: JyutpingLessonItem,
    private val activeGroup: JyutpingLessonGroup,
    private val coroutineScope: CoroutineScope,
    private val playbackMode: MutableState<JyutpingBasicsPlaybackMode>,
    private val currentItemId: MutableState<String>,
    private val audioPlayer: RemoteSpeechAudioPlayer,
    private val playbackJob: MutableState<Job?>,
    private val playbackWaiter: MutableState<CompletableDeferred<Boolean>?>,
    private val playbackError: MutableState<String>,
    private val playTimes: MutableState<Int>,
) : () -> Unit {
    /**
     * The names change on the way through: activeGroup is passed as group, and playbackWaiter as
     * waiterDeferredState.
     */
    override fun invoke() = startSinglePlayback(
        item = item,
        group = activeGroup,
        scope = coroutineScope,
        modeState = playbackMode,
        currentItemIdState = currentItemId,
        player = audioPlayer,
        playbackJobState = playbackJob,
        waiterDeferredState = playbackWaiter,
        playbackErrorState = playbackError,
        playTimesState = playTimes,
    )
}
