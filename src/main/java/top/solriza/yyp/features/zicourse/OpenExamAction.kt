/*
 * Turns the exam-opening step into a plain no-argument callback, so UI code can pass it wherever a
 * () -> Unit is expected. The constructor captures eight Compose state holders and the playback
 * controller. invoke forwards each of them by name to the package-level openExam function, which
 * does all of the work.
 */
package top.solriza.yyp.features.zicourse

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class OpenExamAction(
    private val items: MutableState<List<ZiCourseSlideCharacter>>,
    private val current: MutableIntState,
    private val pronunciationIndexes: MutableState<Map<Int, Int>>,
    private val dialogMessage: MutableState<String?>,
    private val dialogContinueLearning: MutableState<Boolean>,
    private val playbackController: ZiCoursePlaybackController,
    private val selectedAnswer: MutableState<String?>,
    private val wrongAnswer: MutableState<Boolean>,
    private val examOptions: MutableState<List<String>>
) : () -> Unit {
    override fun invoke() {
        // The holders are passed rather than their values, so openExam sees and can change the
        // state as it stands when the callback fires, not as it was at construction.
        openExam(
        items = items,
        current = current,
        pronunciationIndexes = pronunciationIndexes,
        dialogMessage = dialogMessage,
        dialogContinueLearning = dialogContinueLearning,
        playbackController = playbackController,
        selectedAnswer = selectedAnswer,
        wrongAnswer = wrongAnswer,
        examOptions = examOptions
        )
    }
}
