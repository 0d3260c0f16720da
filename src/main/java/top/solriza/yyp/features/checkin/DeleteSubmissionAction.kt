/*
 * Deletes one of the user's check-in submissions by taking the submission record and handing its
 * uuid, along with the service, the auth session and every screen state holder it received, to
 * deleteSubmission. The holders are passed on as the same objects, not copies of their values, so
 * whatever deleteSubmission writes into them is what the screen observes. Being a suspend
 * function, it has to be launched from a coroutine.
 */
package top.solriza.yyp.features.checkin

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.auth.AuthSession

/**
 * 表示删除用户提交操作。
 *
 * @param submission 要删除的用户提交记录。
 * @return 无返回值，结果会反映到界面显示和状态更新。
 */
internal suspend fun deleteSubmissionAction(
    submission: CheckinUserSubmission,
    service: CheckinService,
    session: AuthSession,
    loginAlertMessage: MutableState<String>,
    showLoginAlert: MutableState<Boolean>,
    deletingSubmissionUuid: MutableState<String>,
    submittedCheckinUuid: MutableState<String>,
    allowDeleteSubmission: MutableState<Boolean>,
    detail: MutableState<CheckinDetail?>,
    nextUserSubmissionsPage: MutableIntState,
    isLoadingUserSubmissions: MutableState<Boolean>,
    userSubmissionsError: MutableState<String>,
    isLoadingMoreUserSubmissions: MutableState<Boolean>,
    userSubmissionsHasNext: MutableState<Boolean>,
    userSubmissions: MutableState<List<CheckinUserSubmission>>,
    isGuest: MutableState<Boolean>,
    noticeTitle: MutableState<String>,
    noticeMessage: MutableState<String>
) {
    // Arguments are named because many parameters share a type (several MutableState<Boolean> and
    // MutableState<String>), so a positional reorder would still compile and silently swap flags.
    // Only submission.uuid is passed on, not the whole record.
    deleteSubmission(
        service = service,
        session = session,
        loginAlertMessage = loginAlertMessage,
        showLoginAlert = showLoginAlert,
        deletingSubmissionUuid = deletingSubmissionUuid,
        submittedCheckinUuid = submittedCheckinUuid,
        allowDeleteSubmission = allowDeleteSubmission,
        detail = detail,
        nextUserSubmissionsPage = nextUserSubmissionsPage,
        isLoadingUserSubmissions = isLoadingUserSubmissions,
        userSubmissionsError = userSubmissionsError,
        isLoadingMoreUserSubmissions = isLoadingMoreUserSubmissions,
        userSubmissionsHasNext = userSubmissionsHasNext,
        userSubmissions = userSubmissions,
        isGuest = isGuest,
        noticeTitle = noticeTitle,
        noticeMessage = noticeMessage,
        submissionUuid = submission.uuid
    )
}
