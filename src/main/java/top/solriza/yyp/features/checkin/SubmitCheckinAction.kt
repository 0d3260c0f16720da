/*
 * Submits a check-in recording by forwarding the recorder, the submit service, the current detail
 * holder, the auth session and the screen's state holders to submitCheckin. submitService is
 * passed alongside service. The user-submission paging holders (next page, loading flags, error,
 * hasNext and the list) travel with the submit flags, so submitCheckin receives both the submit
 * state and the submissions list state. All holders are passed by reference, so changes made
 * through them reach the screen directly.
 */
package top.solriza.yyp.features.checkin

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.auth.AuthSession

/**
 * 表示提交打卡记录操作。
 *
 * @return 无返回值，相关提交状态或错误信息会写入可变状态供页面展示。
 */
internal suspend fun submitCheckinAction(
    recorder: CheckinRecorderController,
    submitService: CheckinSubmitService,
    detail: MutableState<CheckinDetail?>,
    session: AuthSession,
    loginAlertMessage: MutableState<String>,
    showLoginAlert: MutableState<Boolean>,
    isSubmitting: MutableState<Boolean>,
    recordMessage: MutableState<String>,
    submittedCheckinUuid: MutableState<String>,
    allowDeleteSubmission: MutableState<Boolean>,
    showRecordPanel: MutableState<Boolean>,
    service: CheckinService,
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
    // Named arguments keep the many same-typed Boolean and String holders from being swapped if
    // either parameter list is reordered. The call order here differs from the declaration order,
    // which is harmless only because every argument is named.
    submitCheckin(
        recorder = recorder,
        submitService = submitService,
        detail = detail,
        session = session,
        loginAlertMessage = loginAlertMessage,
        showLoginAlert = showLoginAlert,
        isSubmitting = isSubmitting,
        recordMessage = recordMessage,
        submittedCheckinUuid = submittedCheckinUuid,
        allowDeleteSubmission = allowDeleteSubmission,
        showRecordPanel = showRecordPanel,
        service = service,
        nextUserSubmissionsPage = nextUserSubmissionsPage,
        isLoadingUserSubmissions = isLoadingUserSubmissions,
        userSubmissionsError = userSubmissionsError,
        isLoadingMoreUserSubmissions = isLoadingMoreUserSubmissions,
        userSubmissionsHasNext = userSubmissionsHasNext,
        userSubmissions = userSubmissions,
        isGuest = isGuest,
        noticeTitle = noticeTitle,
        noticeMessage = noticeMessage
    )
}
