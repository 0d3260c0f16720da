/*
 * Starts the paywall's opening work as two child coroutines of the receiving scope. One is given
 * the product and selection state holders, and the other the user-right holders, and neither waits
 * for the other.
 */
package top.solriza.yyp.features.profile

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.payment.GooglePlayBillingManager
import top.solriza.yyp.core.payment.GooglePlayBillingProduct

// Starts the product load and the user-right refresh side by side; returns the refresh job.
internal fun CoroutineScope.paywallInitialLoads(
    service: ProfileService, session: AuthSession, manager: GooglePlayBillingManager, productLoading: MutableState<Boolean>,
    errorText: MutableState<String>, billingNoticeText: MutableState<String>, selectedPlanId: MutableState<String>,
    config: MutableState<MembershipConfiguration>, billingProducts: MutableState<List<GooglePlayBillingProduct>>,
    userRightLoading: MutableState<Boolean>, userRight: MutableState<ProfileUserRightInfo>
): Job {
    // The Job from this launch is dropped, so the caller can stop the product load only by
    // cancelling the whole scope.
    launch {
        initialProductLoad(service, session, manager, productLoading, errorText, billingNoticeText, selectedPlanId, config, billingProducts)
    }
    // The returned Job lets the caller join or cancel the user-right refresh on its own.
    return launch { initialUserRightRefresh(session, service, userRightLoading, userRight) }
}
