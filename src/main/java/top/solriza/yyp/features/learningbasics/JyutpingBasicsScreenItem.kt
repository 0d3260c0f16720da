package top.solriza.yyp.features.learningbasics

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer
import top.solriza.yyp.core.settings.ContentScriptMode

/**
 * Binds one lesson list to the shared playback state so the grid can render a card per index; the
 * playback holders are shared by all cards, not owned per item.
 */
internal class JyutpingBasicsScreenItem(
    private val items: List<JyutpingLessonItem>,
    private val scriptMode: ContentScriptMode,
    private val audioPlayer: RemoteSpeechAudioPlayer,
    private val activeGroup: JyutpingLessonGroup,
    private val coroutineScope: CoroutineScope,
    private val playTimes: MutableState<*>,
    private val currentItemId: MutableState<*>,
    private val playbackMode: MutableState<*>,
    private val playbackJob: MutableState<*>,
    private val playbackWaiter: MutableState<*>,
    private val playbackError: MutableState<*>,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // index must lie within items.size; an index from a grid sized by another list would throw
        // here.
        val item = items[index]

        // Keyed on item so each cell keeps its own click handler; the other state holders are read
        // through their references when clicked, so their later values are picked up.
        val onClick: () -> Unit = remember(audioPlayer, activeGroup, coroutineScope, playTimes, item) {
            {
                playJyutpingLesson(
                    item = item,
                    group = activeGroup,
                    coroutineScope = coroutineScope,
                    playTimes = playTimes,
                    playbackMode = playbackMode,
                    currentId = currentItemId,
                    audioPlayer = audioPlayer,
                    playbackJob = playbackJob,
                    playbackWaiter = playbackWaiter,
                    error = playbackError
                )
            }
        }

        JyutpingSoundCard(
            item = item,
            scriptMode = scriptMode,
            isActive = currentItemId.value == item.id,
            onClick = onClick
        )
    }
}
