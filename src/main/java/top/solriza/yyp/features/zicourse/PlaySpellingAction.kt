/*
 * Turns spelling playback into a no-argument callback built from the playback controller and five
 * state holders. Each call forwards all six to the package-level playSpelling function by name, so
 * the same instance can be invoked repeatedly and always works on the current state.
 */
package top.solriza.yyp.features.zicourse

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class PlaySpellingAction(
    private val playbackController: ZiCoursePlaybackController,
    private val items: MutableState<List<ZiCourseSlideCharacter>>,
    private val current: MutableIntState,
    private val pronunciationIndexes: MutableState<Map<Int, Int>>,
    private val dialogMessage: MutableState<String?>,
    private val dialogContinueLearning: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Named arguments keep the three MutableState parameters from being swapped by position.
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
