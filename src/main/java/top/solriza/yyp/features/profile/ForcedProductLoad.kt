package top.solriza.yyp.features.profile

import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.payment.GooglePlayBillingManager
import top.solriza.yyp.core.payment.GooglePlayBillingProduct

/**
 * Same state holders as initialProductLoad. The only difference is keepSelection = true, so a
 * retry or refresh keeps the plan the user had picked while it is still offered.
 */
internal suspend fun forcedProductLoad(
    service: ProfileService, session: AuthSession, manager: GooglePlayBillingManager, productLoading: MutableState<Boolean>, errorText: MutableState<String>, billingNoticeText: MutableState<String>, selectedPlanId: MutableState<String>, config: MutableState<MembershipConfiguration>, billingProducts: MutableState<List<GooglePlayBillingProduct>>
) = loadProducts(
    service,
    session,
    manager,
    productLoading,
    errorText,
    billingNoticeText,
    selectedPlanId,
    config,
    billingProducts,
    keepSelection = true
)
