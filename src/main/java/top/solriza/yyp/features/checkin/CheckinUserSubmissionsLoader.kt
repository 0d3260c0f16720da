/*
 * Starts a fresh load of the user submissions list for one check-in detail. The constructor
 * captures the detail, service, session and the shared paging, loading, error and ownership state
 * holders. invoke passes them to loadUserSubmissions together with the detail's uuid, so the
 * results land in the caller's state.
 */
package top.solriza.yyp.features.checkin

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession

internal class CheckinUserSubmissionsLoader(
    private val detail: CheckinDetail,
    private val service: CheckinService,
    private val session: AuthSession?,
    private val nextUserSubmissionsPage: MutableIntState,
    private val isLoadingUserSubmissions: MutableState<Boolean>,
    private val userSubmissionsError: MutableState<String>,
    private val isLoadingMoreUserSubmissions: MutableState<Boolean>,
    private val userSubmissionsHasNext: MutableState<Boolean>,
    private val userSubmissions: MutableState<List<CheckinUserSubmission>>,
    private val submittedCheckinUuid: MutableState<String>,
    private val allowDeleteSubmission: MutableState<Boolean>,
    private val isGuest: MutableState<Boolean>
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        // Read from detail on each call. Because detail is a val, this is always the uuid of the
        // detail the loader was built with, never that of a detail loaded later.
        val uuid = detail.uuid
        // reset is always true, so this class only reloads from the start and never asks for a
        // following page on its own.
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
            checkinUuid = uuid,
            reset = true
        )
    }
}
