/*
 * Runs the paywall's first product load by handing every state holder and service, in the same
 * order, straight to loadProducts.
 */
package top.solriza.yyp.features.profile

import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.payment.GooglePlayBillingManager
import top.solriza.yyp.core.payment.GooglePlayBillingProduct

/**
 * Plain wrapper with no options: it leaves keepSelection at whatever loadProducts
 * defaults to, unlike forcedProductLoad.
 */
internal suspend fun initialProductLoad(
    service: ProfileService, session: AuthSession, manager: GooglePlayBillingManager, productLoading: MutableState<Boolean>, errorText: MutableState<String>, billingNoticeText: MutableState<String>, selectedPlanId: MutableState<String>, config: MutableState<MembershipConfiguration>, billingProducts: MutableState<List<GooglePlayBillingProduct>>
) {
    // Suspends until loadProducts returns. Nothing runs after it, so the caller's coroutine
    // resumes only once that load has finished or thrown.
    loadProducts(service, session, manager, productLoading, errorText, billingNoticeText, selectedPlanId, config, billingProducts)
}
