/*
 * Starts a purchase-sync coroutine that sets a busy flag, syncs purchases, shows a notice picked
 * from the result counts and clears the flag. The paywall layout, two texts and a reset button all
 * read or write shared MutableState holders. The sync holders travel untyped and are cast back by
 * position, so the argument order must match syncPurchasesCoroutine's parameters.
 */
package top.solriza.yyp.features.profile


import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.payment.GooglePlayBillingManager
import top.solriza.yyp.core.ui.YypAdaptiveBox

// Starts the purchase coroutine of the paywall screen on the given scope.
private fun launchPurchaseSync(
    scope: CoroutineScope,
    service: ProfileService,
    session: AuthSession,
    manager: GooglePlayBillingManager,
    firstState: MutableState<*>,
    secondState: MutableState<*>,
    thirdState: MutableState<*>,
    fourthState: MutableState<*>,
    fifthState: MutableState<*>,
    sixthState: MutableState<*>
) {
    // launch returns at once, and the sync runs later on the scope. The six holders are passed by
    // position, so reordering them here silently swaps which state each cast targets.
    scope.launch {
        syncPurchasesCoroutine(
            service,
            session,
            manager,
            firstState,
            secondState,
            thirdState,
            fourthState,
            fifthState,
            sixthState
        )
    }
}

@Composable
private fun PaywallFirstText(firstText: MutableState<String>) {
    // Reading value inside the composable makes the text recompose whenever the holder changes.
    Text(text = firstText.value)
}

@Composable
private fun PaywallSecondText(secondText: MutableState<String>) {
    Text(text = secondText.value)
}

// Clears both texts when pressed.
@Composable
private fun PaywallResetButton(firstText: MutableState<String>, secondText: MutableState<String>) {
    TextButton(onClick = {
        firstText.value = ""
        secondText.value = ""
    }) {
        // The label comes from the platform's android.R resources, not the app's own strings.
        Text(text = stringResource(android.R.string.ok))
    }
}

@Composable
internal fun GoogleMembershipPaywallContent(
    modifier: Modifier,
    productLoading: Boolean,
    errorText: String,
    billingNoticeText: String,
    config: MembershipConfiguration,
    selectedPlanId: String,
    session: AuthSession?,
    userRight: ProfileUserRightInfo,
    userRightLoading: Boolean,
    processing: Boolean,
    canPurchase: Boolean,
    onOpenWebDocumentUrl: (String) -> Unit,
    onRetry: () -> Unit,
    onSelectPlan: (String) -> Unit,
    onBuy: () -> Unit,
    onSyncPurchases: () -> Unit,
    onManageSubscriptions: () -> Unit
) {
    // Every parameter is forwarded unchanged by name to paywallContentBody, along with the
    // windowInfo the adaptive box supplies.
    YypAdaptiveBox(modifier = modifier) { windowInfo ->
        paywallContentBody(
            windowInfo = windowInfo,
            session = session,
            userRight = userRight,
            userRightLoading = userRightLoading,
            productLoading = productLoading,
            errorText = errorText,
            onRetry = onRetry,
            billingNoticeText = billingNoticeText,
            config = config,
            selectedPlanId = selectedPlanId,
            onSelectPlan = onSelectPlan,
            processing = processing,
            canPurchase = canPurchase,
            onOpenWebDocumentUrl = onOpenWebDocumentUrl,
            onBuy = onBuy,
            onSyncPurchases = onSyncPurchases,
            onManageSubscriptions = onManageSubscriptions
        )
    }
}

// The sync body behind launchPurchaseSync: its six holders are, in order, the notice title and
// message, the busy flag, the configuration, the rights' loading flag and the rights.
@Suppress("UNCHECKED_CAST")
private suspend fun syncPurchasesCoroutine(
    service: ProfileService,
    session: AuthSession,
    manager: GooglePlayBillingManager,
    noticeTitle: MutableState<*>,
    noticeMessage: MutableState<*>,
    processing: MutableState<*>,
    config: MutableState<*>,
    userRightLoading: MutableState<*>,
    userRight: MutableState<*>,
) {
    (processing as MutableState<Boolean>).value = true
    // Putting the sync in try/finally clears the busy flag even when the sync throws or the
    // coroutine is cancelled.
    try {
        // The result is destructured into two counts, which decide the notice message below.
        val (synced, paid) = syncActivePurchases(
            manager,
            service,
            session,
            config as MutableState<MembershipConfiguration>,
            userRightLoading as MutableState<Boolean>,
            userRight as MutableState<ProfileUserRightInfo>,
        )
        // The String casts are unchecked because of erasure, so a holder of the wrong type is not
        // caught at this point.
        showNotice(
            noticeTitle as MutableState<String>,
            noticeMessage as MutableState<String>,
            AppStrings.get(R.string.shell_d28a0438f5a0),
            AppStrings.get(
                when {
                    // The first matching branch wins. For example, synced 0 picks this message
                    // whatever paid is, synced 2 with paid 1 picks the next, and synced 2 with
                    // paid 0 falls to else.
                    synced == 0 -> R.string.shell_fe3613286481
                    paid > 0 -> R.string.shell_728bc375cb8f
                    else -> R.string.shell_da71ac8f13ee
                },
            ),
        )
    } finally {
        // The earlier Boolean cast smart-casts processing, so false can be assigned here without
        // another cast.
        processing.value = false
    }
}
