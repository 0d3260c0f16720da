/*
 * Starts a submissions load for an expanded check-in by delegating to loadUserSubmissions with the
 * expanded detail's uuid. It shares the same page counter, loading flags, error text, submission
 * list and permission state objects that the other loaders pass along.
 */
package top.solriza.yyp.features.checkin

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.auth.AuthSession

internal suspend fun loadExpandedSubmissions(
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
    // This is the only wrapper here that passes reset = true. reloadExpandedSubmissions takes the
    // same expanded detail but passes false, so the caller's choice between the two decides the
    // flag.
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
        reset = true
    )
}
