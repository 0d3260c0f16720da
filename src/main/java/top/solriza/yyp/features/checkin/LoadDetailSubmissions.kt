/*
 * Adapts a CheckinDetail into a call to loadUserSubmissions. It forwards the service, the optional
 * session and each shared Compose state holder unchanged, and takes the check-in id from the
 * detail's uuid.
 */
package top.solriza.yyp.features.checkin

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.auth.AuthSession

internal suspend fun loadDetailSubmissions(
    detail: CheckinDetail,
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
    // Passes reset = false, unlike loadExpandedSubmissions, which passes true. Apart from that
    // flag and where the uuid comes from, the three loaders in this package send the same
    // arguments.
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
        checkinUuid = detail.uuid,
        reset = false
    )
}
