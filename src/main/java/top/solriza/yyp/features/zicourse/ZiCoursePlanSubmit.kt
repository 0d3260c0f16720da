/*
 * Submits a course plan draft by updating the existing user course or adding a new one with the
 * chosen daily amount. It then shows a result dialog, clears the draft and reloads the course
 * detail. Failures become dialog messages, and the submitting flag is cleared on every exit.
 */
package top.solriza.yyp.features.zicourse

import androidx.compose.runtime.MutableState
import kotlin.coroutines.cancellation.CancellationException
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings

internal suspend fun submitZiCoursePlan(
    draft: ZiCoursePlanDraft,
    service: ZiCourseService,
    session: AuthSession,
    learnPerDay: Int,
    courseDetail: ZiCourseDetail,
    isSubmittingPlan: MutableState<Boolean>,
    dialogMessage: MutableState<String?>,
    courseID: String,
    planDraft: MutableState<ZiCoursePlanDraft?>,
    readOnly: Boolean,
    errorMessage: MutableState<String?>,
    isLoading: MutableState<Boolean>,
    detail: MutableState<ZiCourseDetail?>
) {
    // Set before any service call; the outer finally resets it even when cancellation is rethrown.
    isSubmittingPlan.value = true
    try {
        try {
            if (draft.isEdit) {
                if (draft.userCourseID.isBlank()) {
                    // error() throws IllegalStateException, which the generic catch below turns
                    // into a dialog showing this message.
                    error(AppStrings.get(R.string.learning_zi_course_detail_screen_6116a107))
                }
                service.updateUserCourse(session, draft.userCourseID, learnPerDay)
                dialogMessage.showMessage(AppStrings.get(R.string.learning_zi_course_detail_screen_f8913eb4))
            } else {
                // Fall back to the screen's course ID when the loaded detail has none
                val addCourseID = courseDetail.courseID.ifBlank { courseID }
                service.addUserCourse(session, addCourseID, learnPerDay)
                dialogMessage.showMessage(AppStrings.get(R.string.learning_zi_course_detail_screen_cf4b6124))
            }
            // Reached only after a successful update or add, so a failed submit leaves the draft
            // in place.
            planDraft.value = null
            loadDetail(
                courseID = courseID,
                service = service,
                session = session,
                readOnly = readOnly,
                errorMessage = errorMessage,
                isLoading = isLoading,
                detail = detail,
                planDraft = planDraft,
                preserveCurrentDetail = false
            )
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates instead of being shown as a failure
            // dialog.
            throw e
        } catch (e: Exception) {
            dialogMessage.showMessage(
                message = e.message ?: AppStrings.get(R.string.learning_zi_course_detail_screen_f108ea44)
            )
        }
    } finally {
        isSubmittingPlan.value = false
    }
}
