/*
 * Builds the Google Play membership paywall section and the actions behind its buttons. The
 * composable reads the shared MutableState holders, derives the visible configuration and whether
 * subscribing is offered, and passes the plain values to GoogleMembershipPaywallContent. It also
 * passes remembered lambdas for reload, promo-code edits, subscribe, sync and subscription
 * management. syncPurchases and loadConfiguration check for a valid session, then do their work in
 * a coroutine on the given scope. Sync, management and checkout failures report back through the
 * shared notice title and message holders, and sync toggles the shared processing flag around its
 * coroutine.
 */
package top.solriza.yyp.features.profile

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.apiUserVisibleErrorMessage
import top.solriza.yyp.core.payment.GooglePlayBillingManager
import top.solriza.yyp.core.payment.GooglePlayBillingProduct

// Paywall body: reads the paywall state and wires its callbacks into the content.
@Composable
internal fun GoogleMembershipPaywallSection(
    session: AuthSession?,
    onNavigate: (String) -> Unit,
    scope: CoroutineScope,
    service: ProfileService,
    billingManager: GooglePlayBillingManager,
    context: Context,
    configLoading: MutableState<Boolean>,
    configError: MutableState<String>,
    selectedProductId: MutableState<String>,
    products: MutableState<List<GooglePlayBillingProduct>>,
    config: MutableState<MembershipConfiguration>,
    promoCode: MutableState<String>,
    userRight: MutableState<ProfileUserRightInfo>,
    userRightLoading: MutableState<Boolean>,
    processing: MutableState<Boolean>,
    noticeTitle: MutableState<String>,
    noticeMessage: MutableState<String>,
    modifier: Modifier = Modifier,
) {
    // Derived from the selected id, product list and configuration holders, then handed to the
    // content as a plain value.
    val configuration = visibleConfig(selectedProductId, products, config)
    // Subscribing needs a loaded user right, a purchasable target and no blocking existing membership.
    val shouldShowSubscribeAction = !userRightLoading.value &&
        selectedTarget(selectedProductId, products, config, promoCode) != null &&
        googlePlayMembershipAllowsNewSubscription(userRight.value)
    // The keys list only the non-state dependencies, so the lambda is rebuilt when the scope,
    // service, session or billing manager changes. The captured MutableState holders are read when
    // the lambda runs, so it sees their current values.
    val reload = remember(scope, service, session, billingManager) {
        {
            loadConfiguration(
                scope,
                service,
                session,
                billingManager,
                configLoading,
                configError,
                selectedProductId,
                promoCode,
                config,
                products,
            )
        }
    }
    // Without keys this lambda is created once and kept for the composable's lifetime. It always
    // writes to the promoCode holder captured at first composition.
    val changePromoCode = remember {
        { value: String ->
            promoCode.value = value
        }
    }
    // Keyed on the session and collaborators, so a new session yields a new checkout lambda rather
    // than reusing one bound to the old session.
    val subscribe = remember(session, context, scope, service, billingManager) {
        {
            buySelectedPlan(
                session,
                context,
                scope,
                processing,
                noticeTitle,
                noticeMessage,
                selectedProductId,
                products,
                config,
                promoCode,
                service,
                billingManager,
                userRight,
                userRightLoading,
            )
        }
    }
    // Keyed like the checkout lambda, and shares the processing and notice holders with it, so
    // both report through the same dialog state.
    val sync = remember(session, scope, billingManager, service) {
        {
            syncPurchases(
                session,
                scope,
                noticeTitle,
                noticeMessage,
                processing,
                billingManager,
                service,
                config,
                userRightLoading,
                userRight,
            )
        }
    }
    // Only the context is a key. Selection and promo code are read from their holders when the
    // button is tapped.
    val manage = remember(context) {
        {
            openSubscriptionManagement(
                context,
                selectedProductId,
                products,
                config,
                promoCode,
                noticeTitle,
                noticeMessage,
            )
        }
    }
    // Passing .value reads here makes the section recompose whenever any of these holders change.
    GoogleMembershipPaywallContent(
        modifier,
        configLoading.value,
        configError.value,
        selectedProductId.value,
        configuration,
        promoCode.value,
        session,
        userRight.value,
        userRightLoading.value,
        processing.value,
        shouldShowSubscribeAction,
        onNavigate,
        reload,
        changePromoCode,
        subscribe,
        sync,
        manage,
    )
}

internal fun syncPurchases(
    session: AuthSession?,
    scope: CoroutineScope,
    noticeTitle: MutableState<String>,
    noticeMessage: MutableState<String>,
    processing: MutableState<Boolean>,
    billingManager: GooglePlayBillingManager,
    service: ProfileService,
    config: MutableState<MembershipConfiguration>,
    userRightLoading: MutableState<Boolean>,
    userRight: MutableState<ProfileUserRightInfo>,
) {
    // A null or invalid session shows a notice and returns before processing is touched, so no
    // coroutine starts.
    val activeSession = session?.takeIf { it.isValid } ?: run {
        showNotice(
            noticeTitle,
            noticeMessage,
            AppStrings.get(R.string.shell_ab3656a956f5),
            AppStrings.get(R.string.shell_9cea0986f927),
        )
        return
    }
    // Set before launching so the flag covers the whole coroutine. The finally block resets it.
    processing.value = true
    scope.launch {
        try {
            // The pair's first value is the synced count and its second is the pending count.
            val (syncedCount, pendingCount) = syncActivePurchases(
                billingManager,
                service,
                activeSession,
                config,
                userRightLoading,
                userRight,
            )
            // When nothing was synced, the same message is shown whatever the pending count is.
            if (syncedCount == 0) {
                showNotice(
                    noticeTitle,
                    noticeMessage,
                    AppStrings.get(R.string.shell_d28a0438f5a0),
                    AppStrings.get(R.string.shell_fe3613286481),
                )
            } else {
                val title = AppStrings.get(R.string.shell_d28a0438f5a0)
                // For example, 2 synced with 1 pending picks the pending message, while 2 synced
                // with 0 pending picks the completed one.
                val message = if (pendingCount > 0) {
                    AppStrings.get(R.string.shell_728bc375cb8f)
                } else {
                    AppStrings.get(R.string.shell_da71ac8f13ee)
                }
                showNotice(
                    noticeTitle,
                    noticeMessage,
                    title,
                    message,
                )
            }
        } catch (error: CancellationException) {
            // Rethrown so that cancelling the scope still cancels this coroutine instead of
            // surfacing as an error notice.
            throw error
        } catch (error: Exception) {
            // Any other failure is turned into a user-visible message, with the given string as
            // the fallback text.
            showNotice(
                noticeTitle,
                noticeMessage,
                AppStrings.get(R.string.shell_a8f14c99a0d1),
                apiUserVisibleErrorMessage(
                    error,
                    AppStrings.get(R.string.shell_f50ce7a64e4b),
                ),
            )
        } finally {
            // Runs after success, failure or cancellation, so the processing flag cannot stay
            // stuck on.
            processing.value = false
        }
    }
}

internal fun openSubscriptionManagement(
    context: Context,
    selectedProductId: MutableState<String>,
    products: MutableState<List<GooglePlayBillingProduct>>,
    config: MutableState<MembershipConfiguration>,
    promoCode: MutableState<String>,
    noticeTitle: MutableState<String>,
    noticeMessage: MutableState<String>,
) {
    val packageName = context.packageName
    // Empty when no target is selected, which drops the sku parameter below.
    val productId = selectedTarget(
        selectedProductId,
        products,
        config,
        promoCode,
    )?.productId.orEmpty()
    // For package a.b and product p1 this gives the subscriptions URL with ?package=a.b&sku=p1. A
    // blank product id leaves only the package parameter. Uri.encode escapes reserved characters
    // in both values.
    val uriText = buildString {
        append("https://play.google.com/store/account/subscriptions")
        append("?package=")
        append(Uri.encode(packageName))
        if (productId.isNotBlank()) {
            append("&sku=")
            append(Uri.encode(productId))
        }
    }
    // Any exception from startActivity, such as no app handling the URL, is caught and turned into
    // a failed open.
    val opened = runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uriText)))
    }.isSuccess
    if (!opened) {
        showNotice(
            noticeTitle,
            noticeMessage,
            AppStrings.get(R.string.shell_ab3656a956f5),
            AppStrings.get(R.string.shell_ede30ce09c9d),
        )
    }
}

// Reloads the plans and Play products, keeping the chosen plan while it is still offered.
private fun loadConfiguration(
    scope: CoroutineScope,
    service: ProfileService,
    session: AuthSession?,
    billingManager: GooglePlayBillingManager,
    loading: MutableState<Boolean>,
    error: MutableState<String>,
    billingNotice: MutableState<String>,
    selectedPlanId: MutableState<String>,
    config: MutableState<MembershipConfiguration>,
    products: MutableState<List<GooglePlayBillingProduct>>,
) {
    // Without a valid session this returns silently, leaving the loading and error holders
    // unchanged.
    val activeSession = session?.takeIf { it.isValid } ?: return
    scope.launch {
        // keepSelection is passed as true so a reload can retain the current choice.
        loadProducts(service, activeSession, billingManager, loading, error, billingNotice, selectedPlanId, config, products, keepSelection = true)
    }
}
