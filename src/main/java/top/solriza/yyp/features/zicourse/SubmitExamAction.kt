/*
 * Packages everything exam submission needs into one object whose invoke forwards it to the
 * package-level submitExam function. Unlike the other actions, it does not implement a function
 * type: invoke is a suspend operator, so callers must call it from a coroutine. It holds the
 * service and auth session as well as eleven state holders, and all of these reach submitExam
 * together on each call.
 */
package top.solriza.yyp.features.zicourse

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.auth.AuthSession

internal class SubmitExamAction(
    private val readOnly: Boolean,
    private val service: ZiCourseService,
    private val session: AuthSession,
    private val items: MutableState<List<ZiCourseSlideCharacter>>,
    private val current: MutableIntState,
    private val pronunciationIndexes: MutableState<Map<Int, Int>>,
    private val selectedAnswer: MutableState<String?>,
    private val dialogMessage: MutableState<String?>,
    private val dialogContinueLearning: MutableState<Boolean>,
    private val wrongAnswer: MutableState<Boolean>,
    private val examOptions: MutableState<List<String>>,
    private val latestLearnedIndex: MutableIntState,
    private val userCourseID: MutableState<String?>,
    private val learningStatus: MutableIntState
) {
    /**
     * Because this is a suspend operator, calling the instance like a function suspends for as
     * long as submitExam does.
     */
    suspend operator fun invoke() {
        submitExam(
        readOnly = readOnly,
        service = service,
        session = session,
        items = items,
        current = current,
        pronunciationIndexes = pronunciationIndexes,
        selectedAnswer = selectedAnswer,
        dialogMessage = dialogMessage,
        dialogContinueLearning = dialogContinueLearning,
        wrongAnswer = wrongAnswer,
        examOptions = examOptions,
        latestLearnedIndex = latestLearnedIndex,
        userCourseID = userCourseID,
        learningStatus = learningStatus
        )
    }
}
