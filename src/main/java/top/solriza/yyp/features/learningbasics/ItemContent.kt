/*
 * Renders one lesson item of a lazy grid as a word card and starts playback of that item when it
 * is clicked. The instance holds the shared playback state holders and hands them, together with
 * the tapped item, to startSinglePlayback, so every card reads and writes the same state.
 */
package top.solriza.yyp.features.learningbasics

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import top.solriza.yyp.core.media.RemoteSpeechAudioCache
import top.solriza.yyp.core.media.RemoteSpeechSequencePlayer

internal class ItemContent(
    private val items: List<BeginnerLessonItem>,
    private val sequencePlayer: RemoteSpeechSequencePlayer,
    private val speed: MutableState<BeginnerPlaybackSpeed>,
    private val coroutineScope: CoroutineScope,
    private val audioCache: RemoteSpeechAudioCache,
    private val group: BeginnerLessonGroup,
    private val currentItemId: MutableState<String?>,
    private val playbackMode: MutableState<BeginnerPlaybackMode>,
    private val playbackRequestId: MutableState<Int>,
    private val playbackJob: MutableState<Job?>,
    private val playbackError: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // index must lie within items, because items[index] throws IndexOutOfBoundsException
        // otherwise, so the grid's item count has to match items.size.
        val item = items[index]
        BeginnerWordCard(
            item = item,
            isActive = currentItemId.value == item.id,
            onClick = {
                startSinglePlayback(
                    coroutineScope = coroutineScope,
                    playbackMode = playbackMode,
                    currentItemId = currentItemId,
                    sequencePlayer = sequencePlayer,
                    playbackRequestId = playbackRequestId,
                    playbackJob = playbackJob,
                    playbackError = playbackError,
                    speed = speed,
                    audioCache = audioCache,
                    group = group,
                    initialItem = item,
                )
            },
        )
    }
}
