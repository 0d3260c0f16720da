/*
 * A private, file-only adapter that stores the playback controller and five state holders.
 * Invoking it forwards them to playSpelling, so the holders' current contents are used at each
 * call.
 */
package top.solriza.yyp.features.zicourse

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

private class PlaySpellingAction2(
    private val playbackController: ZiCoursePlaybackController,
    private val items: MutableState<List<ZiCourseSlideCharacter>>,
    private val current: MutableIntState,
    private val pronunciationIndexes: MutableState<Map<Int, Int>>,
    private val dialogMessage: MutableState<String?>,
    private val dialogContinueLearning: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // No values are read here; playSpelling receives the holders themselves and can update
        // them.
        playSpelling(
        playbackController = playbackController,
        items = items,
        current = current,
        pronunciationIndexes = pronunciationIndexes,
        dialogMessage = dialogMessage,
        dialogContinueLearning = dialogContinueLearning
        )
    }
}
