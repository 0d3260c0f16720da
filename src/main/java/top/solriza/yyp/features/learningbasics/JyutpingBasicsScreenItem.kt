/*
 * Renders one cell of a lazy grid of Jyutping sound cards and binds the card's click to a
 * single-playback action. The class holds shared Compose state (repeat count, id of the playing
 * item, playback mode, running job, waiter and error text) and hands the same holders to
 * StartSinglePlaybackAction, so every card reads and writes one common playback state.
 */
package top.solriza.yyp.features.learningbasics

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer
import top.solriza.yyp.core.settings.ContentScriptMode

internal class JyutpingBasicsScreenItem(
    private val items: List<JyutpingLessonItem>,
    private val scriptMode: ContentScriptMode,
    private val audioPlayer: RemoteSpeechAudioPlayer,
    private val activeGroup: JyutpingLessonGroup,
    private val coroutineScope: CoroutineScope,
    private val playTimes: MutableState<Int>,
    private val currentItemId: MutableState<String>,
    private val playbackMode: MutableState<JyutpingBasicsPlaybackMode>,
    private val playbackJob: MutableState<Job?>,
    private val playbackWaiter: MutableState<CompletableDeferred<Boolean>?>,
    private val playbackError: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must lie within items, or this throws IndexOutOfBoundsException.
        val item = items[index]

        // The action is cached across recompositions and rebuilt only when one of the listed keys
        // changes, such as a different item landing at this index.
        val onClick: () -> Unit = remember(audioPlayer, activeGroup, coroutineScope, playTimes, item) {
            StartSinglePlaybackAction(
                item = item,
                activeGroup = activeGroup,
                coroutineScope = coroutineScope,
                playTimes = playTimes,
                playbackMode = playbackMode,
                currentItemId = currentItemId,
                audioPlayer = audioPlayer,
                playbackJob = playbackJob,
                playbackWaiter = playbackWaiter,
                playbackError = playbackError
            )
        }

        // Reading currentItemId.value here makes the card recompose and update its playing look
        // whenever playback moves to another item.
        JyutpingSoundCard(
            item = item,
            scriptMode = scriptMode,
            isPlaying = currentItemId.value == item.id,
            onClick = onClick
        )
    }
}
