/*
 * Starts a Google Play subscription purchase for the plan chosen on the profile paywall and
 * reports each outcome through the shared notice title and message states. Guards run on the
 * caller's thread first: an in-flight purchase, the session, the chosen target and the host
 * Activity. A coroutine then re-fetches the user's rights, stores them, checks that a new
 * subscription is allowed, launches billing and verifies the purchase with the profile service.
 * The processing flag is raised before the coroutine starts and lowered in its finally block, so
 * repeated taps are ignored until the flow ends.
 */
package top.solriza.yyp.features.profile

import android.content.Context
import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.apiUserVisibleErrorMessage
import top.solriza.yyp.core.payment.GooglePlayBillingManager
import top.solriza.yyp.core.payment.GooglePlayBillingProduct
import top.solriza.yyp.core.payment.PaymentFlowException
import top.solriza.yyp.core.payment.PaymentFlowStatus

internal fun buySelectedPlan(
    session: AuthSession?,
    context: Context,
    scope: CoroutineScope,
    processing: MutableState<Boolean>,
    noticeTitle: MutableState<String>,
    noticeMessage: MutableState<String>,
    selectedPlanId: MutableState<String>,
    products: MutableState<List<GooglePlayBillingProduct>>,
    configuration: MutableState<MembershipConfiguration>,
    selectedBasePlanId: MutableState<String>,
    service: ProfileService,
    billing: GooglePlayBillingManager,
    userRight: MutableState<ProfileUserRightInfo>,
    userRightLoading: MutableState<Boolean>
) {
    // A second call while the coroutine is running returns here without any notice, because the
    // flag stays true until the finally block clears it.
    if (isProcessing(processing)) {
        return
    }
    // A null session and a session whose isValid is false both stop here, so later code can use
    // the session as non-null.
    if (session?.isValid != true) {
        showNotice(
            noticeTitle = noticeTitle,
            noticeMessage = noticeMessage,
            title = AppStrings.get(R.string.shell_ab3656a956f5),
            message = AppStrings.get(R.string.shell_3addad1fc7f0)
        )
        return
    }
    // The target comes from the selected plan and base plan IDs matched against the loaded
    // products and configuration; if nothing matches, the flow stops before any network or billing
    // call.
    val target = selectedTarget(selectedPlanId, products, configuration, selectedBasePlanId)
    val activity = context.findActivity()
    if (target == null) {
        showNotice(
            noticeTitle = noticeTitle,
            noticeMessage = noticeMessage,
            title = AppStrings.get(R.string.shell_ab3656a956f5),
            message = AppStrings.get(R.string.shell_3fe3ac3ec569)
        )
        return
    }
    // The billing launch below needs an Activity, so a context that does not resolve to one ends
    // the attempt here.
    if (activity == null) {
        showNotice(
            noticeTitle = noticeTitle,
            noticeMessage = noticeMessage,
            title = AppStrings.get(R.string.shell_ab3656a956f5),
            message = AppStrings.get(R.string.shell_171e88109c1d)
        )
        return
    }
    // Set before launch, not inside the coroutine, so a tap landing before the coroutine first
    // runs is already blocked.
    setProcessing(processing, true)
    scope.launch {
        try {
            // Re-check the current membership before starting a new subscription.
            val currentUserRight = try {
                service.fetchUserRight(session)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                val reason = apiUserVisibleErrorMessage(error, AppStrings.get(R.string.shell_19840bcd70cc))
                showNotice(
                    noticeTitle = noticeTitle,
                    noticeMessage = noticeMessage,
                    title = AppStrings.get(R.string.shell_0be8167b42de),
                    message = AppStrings.get(R.string.shell_044b8ff31f54, reason)
                )
                return@launch
            }
            // The fresh rights are stored even when the purchase is refused next, so the screen
            // shows the membership the check was based on.
            setUserRightInfo(userRight, currentUserRight)
            if (!googlePlayMembershipAllowsNewSubscription(currentUserRight)) {
                val notice = googlePlayActiveMembershipNotice(currentUserRight)
                showNotice(
                    noticeTitle = noticeTitle,
                    noticeMessage = noticeMessage,
                    title = notice.title,
                    message = notice.message
                )
                return@launch
            }
            // Failures or user cancellation in the Play purchase flow skip the inner try and reach
            // the outer catch, where a PaymentFlowException status picks the title.
            val purchase = billing.launchSubscriptionPurchase(
                activity = activity,
                target = target,
                openid = session.openid
            )
            // This inner try separates verification from purchase: once Play has returned a
            // purchase, a verification error gives the pending-sync notice rather than a
            // purchase-failed message.
            try {
                val verification = verifyPurchase(
                    service = service,
                    session = session,
                    isLoading = userRightLoading,
                    userRightState = userRight,
                    target = target,
                    payload = purchase
                )
                // When verification returns without isPaid, the user sees the same pending-sync
                // notice as when verification throws.
                if (verification.isPaid) {
                    showNotice(
                        noticeTitle = noticeTitle,
                        noticeMessage = noticeMessage,
                        title = AppStrings.get(R.string.shell_798ddb11450f),
                        message = AppStrings.get(R.string.shell_728bc375cb8f)
                    )
                } else {
                    val notice = googlePlayEntitlementSyncPendingNotice()
                    showNotice(
                        noticeTitle = noticeTitle,
                        noticeMessage = noticeMessage,
                        title = notice.title,
                        message = notice.message
                    )
                }
            } catch (error: Exception) {
                if (error is CancellationException) {
                    throw error
                }
                // The purchase went through but could not be verified yet.
                val notice = googlePlayEntitlementSyncPendingNotice()
                showNotice(
                    noticeTitle = noticeTitle,
                    noticeMessage = noticeMessage,
                    title = notice.title,
                    message = notice.message
                )
            }
        } catch (error: Exception) {
            if (error is CancellationException) {
                throw error
            }
            val message = apiUserVisibleErrorMessage(error, AppStrings.get(R.string.shell_ab412c3dd598))
            // Any exception that is not a PaymentFlowException yields a null status, which takes
            // the generic failure title.
            val paymentStatus = (error as? PaymentFlowException)?.status
            // The when is used as a value, so it must cover every status plus null; adding a
            // PaymentFlowStatus value means adding a branch here.
            val title = when (paymentStatus) {
                PaymentFlowStatus.Cancelled -> AppStrings.get(R.string.shell_00807f7a794a)
                PaymentFlowStatus.Pending -> AppStrings.get(R.string.shell_cfb445c94f9e)
                null -> AppStrings.get(R.string.shell_34e416820f30)
            }
            showNotice(
                noticeTitle = noticeTitle,
                noticeMessage = noticeMessage,
                title = title,
                message = message
            )
        } finally {
            // Runs on every exit path, including the early return@launch paths and cancellation,
            // so the button is never left locked.
            setProcessing(processing, false)
        }
    }
}

/**
 * The helpers below only read or write the given state objects; they change no other state.
 */
private fun isProcessing(processing: MutableState<Boolean>): Boolean = processing.value

private fun setProcessing(processing: MutableState<Boolean>, value: Boolean) {
    processing.value = value
}

private fun setUserRightInfo(userRight: MutableState<ProfileUserRightInfo>, value: ProfileUserRightInfo) {
    userRight.value = value
}
