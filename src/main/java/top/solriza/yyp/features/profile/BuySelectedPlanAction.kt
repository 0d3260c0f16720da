/*
 * Builds a no-argument callback for starting a purchase of the selected plan. A click handler can
 * hold it, and every state holder, the scope and both services are carried with it into
 * buySelectedPlan.
 */
package top.solriza.yyp.features.profile

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.payment.GooglePlayBillingManager
import top.solriza.yyp.core.payment.GooglePlayBillingProduct

/**
 * Calling this does no work. Only invoking the returned lambda runs buySelectedPlan, each time
 * with the same captured MutableState holders rather than copies of their values.
 */
internal fun buySelectedPlanAction(
    session: AuthSession,
    context: Context,
    scope: CoroutineScope,
    processing: MutableState<Boolean>,
    noticeTitle: MutableState<String>,
    noticeMessage: MutableState<String>,
    billingNoticeText: MutableState<String>,
    billingProducts: MutableState<List<GooglePlayBillingProduct>>,
    config: MutableState<MembershipConfiguration>,
    selectedPlanId: MutableState<String>,
    service: ProfileService,
    manager: GooglePlayBillingManager,
    userRight: MutableState<ProfileUserRightInfo>,
    userRightLoading: MutableState<Boolean>
): () -> Unit = {
    buySelectedPlan(session, context, scope, processing, noticeTitle, noticeMessage, billingNoticeText, billingProducts, config, selectedPlanId, service, manager, userRight, userRightLoading)
}
