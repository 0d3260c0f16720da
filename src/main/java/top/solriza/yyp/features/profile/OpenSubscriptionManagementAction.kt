/*
 * Packages a context and six state holders into an object implementing () -> Unit, so it can be
 * handed out as a plain no-argument callback.
 */
package top.solriza.yyp.features.profile

import android.content.Context
import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.payment.GooglePlayBillingProduct

internal class OpenSubscriptionManagementAction(
    private val context: Context,
    private val billingNoticeText: MutableState<String>,
    private val billingProducts: MutableState<List<GooglePlayBillingProduct>>,
    private val config: MutableState<MembershipConfiguration>,
    private val selectedPlanId: MutableState<String>,
    private val noticeTitle: MutableState<String>,
    private val noticeMessage: MutableState<String>,
) : () -> Unit {
    /**
     * Passes every held value on each call; the states go as holders, not snapshots, so that
     * function can read and write their current values.
     */
    override fun invoke() {
        openSubscriptionManagement(context, billingNoticeText, billingProducts, config, selectedPlanId, noticeTitle, noticeMessage)
    }
}
