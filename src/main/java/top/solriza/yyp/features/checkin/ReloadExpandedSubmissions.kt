/*
 * Runs loadUserSubmissions again for an expanded check-in, using its uuid and forwarding the
 * session and all shared state holders as they are.
 */
package top.solriza.yyp.features.checkin

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.auth.AuthSession

/**
 * Takes the same parameters as loadExpandedSubmissions, and the two differ only in the reset
 * argument. Callers that share these state objects across both functions choose between them by
 * that flag alone.
 */
internal suspend fun reloadExpandedSubmissions(
    expandedDetail: CheckinDetail,
    service: CheckinService,
    session: AuthSession?,
    nextUserSubmissionsPage: MutableIntState,
    isLoadingUserSubmissions: MutableState<Boolean>,
    userSubmissionsError: MutableState<String>,
    isLoadingMoreUserSubmissions: MutableState<Boolean>,
    userSubmissionsHasNext: MutableState<Boolean>,
    userSubmissions: MutableState<List<CheckinUserSubmission>>,
    submittedCheckinUuid: MutableState<String>,
    allowDeleteSubmission: MutableState<Boolean>,
    isGuest: MutableState<Boolean>
) {
    // reset = false here, matching loadDetailSubmissions.
    loadUserSubmissions(
        service = service,
        session = session,
        nextUserSubmissionsPage = nextUserSubmissionsPage,
        isLoadingUserSubmissions = isLoadingUserSubmissions,
        userSubmissionsError = userSubmissionsError,
        isLoadingMoreUserSubmissions = isLoadingMoreUserSubmissions,
        userSubmissionsHasNext = userSubmissionsHasNext,
        userSubmissions = userSubmissions,
        submittedCheckinUuid = submittedCheckinUuid,
        allowDeleteSubmission = allowDeleteSubmission,
        isGuest = isGuest,
        checkinUuid = expandedDetail.uuid,
        reset = false
    )
}
