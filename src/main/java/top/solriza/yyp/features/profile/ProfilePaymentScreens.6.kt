/*
 * Runs the purchase of the selected membership plan from the paywall. It checks the session and
 * the selected plan, marks the screen as paying, and launches a coroutine in the given scope. That
 * coroutine asks ProfileService for native WeChat payment parameters, hands them to
 * WechatPaymentManager, waits, refreshes the user's right, and then publishes either a result or
 * an error notice through the MutableState holders passed in. The private helpers below only
 * forward to showNotice, selectedPlan, refreshAfterPayment and showPaymentResult, or read or write
 * a single state value.
 */
package top.solriza.yyp.features.profile

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.apiUserVisibleErrorMessage
import top.solriza.yyp.core.payment.PaymentFlowException
import top.solriza.yyp.core.payment.PaymentFlowStatus
import top.solriza.yyp.core.payment.WechatPaymentManager

// Purchase flow for a selected membership plan: it starts the
// payment, shows the outcome, and clears the paying flag when finished.
internal fun DomesticMembershipPaywallScreenBuySelectedPlan(
    session: AuthSession?,
    scope: CoroutineScope,
    noticeTitle: MutableState<String>,
    noticeMessage: MutableState<String>,
    config: MutableState<MembershipConfiguration>,
    selectedPlanId: MutableState<String>,
    paying: MutableState<Boolean>,
    errorMessage: MutableState<String>,
    service: ProfileService,
    context: Context,
    userRight: MutableState<ProfileUserRightInfo>,
    successTitleResource: MutableIntState,
    successUserRight: MutableState<ProfileUserRightInfo?>,
    successMessageResource: MutableIntState,
) {
    // A null or invalid session shows a notice and returns before the paying flag is touched.
    if (session?.isValid != true) {
        DomesticMembershipPaywallScreenShowNotice(noticeTitle, noticeMessage, AppStrings.get(R.string.shell_ab3656a956f5), AppStrings.get(R.string.shell_3addad1fc7f0))
        return
    }
    // With no selected plan it returns silently, with no notice and no state change.
    val plan = DomesticMembershipPaywallScreenSelectedPlan(config, selectedPlanId) ?: return
    // The flag is read and set on the caller's thread before launching, so a second call while a
    // purchase coroutine is still running returns here.
    if (DomesticMembershipPaywallScreenLambda17(paying)) return
    DomesticMembershipPaywallScreenLambda18(paying, true)
    DomesticMembershipPaywallScreenLambda12(errorMessage, "")
    scope.launch {
        try {
            val params = service.createNativeWechatPayment(session, plan.id)
            WechatPaymentManager.requestPayment(context, params)
            // The refresh runs at least 2,000 ms after requestPayment returns.
            delay(2_000)
            val refreshedRight = DomesticMembershipPaywallScreenRefreshAfterPayment(
                session = session,
                service = service,
                userRight = userRight,
                selectedPlanId = selectedPlanId,
                config = config,
            )
            // A true status publishes the refreshed right. Otherwise the result carries a null
            // right plus a message resource.
            if (refreshedRight.status) {
                DomesticMembershipPaywallScreenShowPaymentResult(successTitleResource, successUserRight, successMessageResource, R.string.shell_798ddb11450f, refreshedRight)
            } else {
                DomesticMembershipPaywallScreenShowPaymentResult(successTitleResource, successUserRight, successMessageResource, R.string.shell_0c135780cb70, null, R.string.shell_e80289131831)
            }
        } catch (error: CancellationException) {
            // Cancellation is rethrown rather than shown as a notice. The finally block still
            // clears the paying flag.
            throw error
        } catch (error: Exception) {
            val message = apiUserVisibleErrorMessage(error, AppStrings.get(R.string.shell_4f11a4aa1e1f))
            // Only a PaymentFlowException with status Cancelled picks the first title. Every other
            // exception, of any type, gets the second.
            val cancelled = (error as? PaymentFlowException)?.status == PaymentFlowStatus.Cancelled
            DomesticMembershipPaywallScreenShowNotice(
                noticeTitle,
                noticeMessage,
                AppStrings.get(if (cancelled) R.string.shell_00807f7a794a else R.string.shell_dcf550b6730e),
                message,
            )
        } finally {
            // This runs on success, failure and cancellation alike, so paying is always reset once
            // the coroutine ends.
            DomesticMembershipPaywallScreenLambda18(paying, false)
        }
    }
}

// The buy flow's steps, named as the paywall screen's own local functions were.
private fun DomesticMembershipPaywallScreenShowNotice(
    noticeTitle: MutableState<String>,
    noticeMessage: MutableState<String>,
    title: String,
    message: String,
) = showNotice(noticeTitle, noticeMessage, title, message)

private fun DomesticMembershipPaywallScreenSelectedPlan(
    config: MutableState<MembershipConfiguration>,
    selectedPlanId: MutableState<String>,
): MembershipPlan? = selectedPlan(config, selectedPlanId)

/**
 * Reads the paying flag and reports whether a purchase is already in progress.
 */
private fun DomesticMembershipPaywallScreenLambda17(paying: MutableState<Boolean>): Boolean = paying.value

private fun DomesticMembershipPaywallScreenLambda18(paying: MutableState<Boolean>, value: Boolean) {
    paying.value = value
}

private fun DomesticMembershipPaywallScreenLambda12(errorMessage: MutableState<String>, value: String) {
    errorMessage.value = value
}

private suspend fun DomesticMembershipPaywallScreenRefreshAfterPayment(
    session: AuthSession?,
    service: ProfileService,
    userRight: MutableState<ProfileUserRightInfo>,
    selectedPlanId: MutableState<String>,
    config: MutableState<MembershipConfiguration>,
): ProfileUserRightInfo = refreshAfterPayment(session, service, userRight, selectedPlanId, config)

/**
 * When no message is given, the message resource defaults to 0.
 */
private fun DomesticMembershipPaywallScreenShowPaymentResult(
    titleResource: MutableIntState,
    userRight: MutableState<ProfileUserRightInfo?>,
    messageResource: MutableIntState,
    title: Int,
    rightInfo: ProfileUserRightInfo? = null,
    message: Int = 0,
) = showPaymentResult(titleResource, userRight, messageResource, title, rightInfo, message)
