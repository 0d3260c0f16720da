/*
 * Forwards a like toggle for one submission to toggleSubmissionLike. It passes along the session,
 * the login-alert state, the pending-like id, the submission list and the notice fields unchanged.
 */
package top.solriza.yyp.features.checkin

import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.auth.AuthSession

/**
 * The session is nullable and is passed on as it is. This wrapper makes no check of its own for a
 * missing session.
 */
internal suspend fun toggleSubmissionLikeAction(
    submission: CheckinUserSubmission,
    service: CheckinService,
    session: AuthSession?,
    loginAlertMessage: MutableState<String>,
    showLoginAlert: MutableState<Boolean>,
    pendingLikeSubmissionUuid: MutableState<String>,
    userSubmissions: MutableState<List<CheckinUserSubmission>>,
    noticeTitle: MutableState<String>,
    noticeMessage: MutableState<String>
) {
    toggleSubmissionLike(
        service = service,
        session = session,
        loginAlertMessage = loginAlertMessage,
        showLoginAlert = showLoginAlert,
        pendingLikeSubmissionUuid = pendingLikeSubmissionUuid,
        userSubmissions = userSubmissions,
        noticeTitle = noticeTitle,
        noticeMessage = noticeMessage,
        submission = submission
    )
}
