/*
 * Builds the domestic membership paywall UI out of caller-owned Compose state holders, so every
 * value and every change lives in the MutableState and MutableIntState objects passed in.
 * domesticMembershipPaywallContent reads those holders through small getter helpers and hands
 * plain values and callbacks to ProfileMembershipCenterContent. Purchases run as coroutines in the
 * caller's scope, while the paywall action gets title, price, page, subtitle and user-right
 * holders so it can fill the dialog. The smaller composables show or clear single holders, so they
 * need the same holder instances as the content function to reflect its changes.
 */
package top.solriza.yyp.features.profile

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings

/**
 * Reads each holder once per composition and passes values down, so ProfileMembershipCenterContent
 * never sees the holders themselves; only the callbacks built here can change them.
 */
@Composable
internal fun domesticMembershipPaywallContent(
    session: AuthSession,
    onDismiss: (String) -> Unit,
    scope: CoroutineScope,
    service: ProfileService,
    context: Context,
    showDomesticPaywallState: MutableState<Boolean>,
    domesticBillingCycleState: MutableState<String>,
    domesticMembershipConfigurationState: MutableState<MembershipConfiguration>,
    domesticSelectedPlanCodeState: MutableState<String>,
    domesticUserRightInfoState: MutableState<ProfileUserRightInfo?>,
    domesticAutoRenewState: MutableState<Boolean>,
    domesticPaywallTitleState: MutableState<String>,
    domesticPaywallPriceState: MutableState<String>,
    domesticPaywallPageIndexState: MutableIntState,
    domesticPaywallDialogUserRightInfoState: MutableState<ProfileUserRightInfo?>,
    domesticPaywallSubtitleResIdState: MutableIntState,
    modifier: Modifier,
) {
    val visible = domesticPaywallFlag(showDomesticPaywallState)
    val billingCycle = domesticPaywallBillingCycle(domesticBillingCycleState)
    val configuration = domesticPaywallConfiguration(domesticMembershipConfigurationState)
    // The selected plan is worked out from both the configuration and the chosen plan code, so
    // changing either holder changes which plan is passed down.
    val selectedPlan = selectedPlan(domesticMembershipConfigurationState, domesticSelectedPlanCodeState)
    val selectedPlanCode = domesticPaywallPlanCode(domesticSelectedPlanCodeState)
    val userRightInfo = domesticPaywallUserRightInfo(domesticUserRightInfoState)
    val autoRenewEnabled = domesticPaywallAutoRenew(domesticAutoRenewState)
    // A new lambda is built on every recomposition; each call starts a separate purchase
    // coroutine, so two quick taps start two purchases.
    val onPurchase = {
        launchMembershipPurchase(scope, service, session, showDomesticPaywallState, domesticBillingCycleState, domesticSelectedPlanCodeState, domesticMembershipConfigurationState, domesticUserRightInfoState)
    }
    val onPlanSelected = { nextPlanCode: String ->
        setDomesticPaywallPlanCode(domesticSelectedPlanCodeState, nextPlanCode)
    }
    // The action is only referenced here; it runs when the content invokes it.
    val paywallAction: () -> Unit = remember(session, scope, service, context) {
        {
            domesticMembershipPaywallAction(session, scope, domesticPaywallTitleState, domesticPaywallPriceState, domesticMembershipConfigurationState, domesticSelectedPlanCodeState, domesticAutoRenewState, domesticBillingCycleState, service, context, domesticUserRightInfoState, domesticPaywallPageIndexState, domesticPaywallDialogUserRightInfoState, domesticPaywallSubtitleResIdState)
        }
    }
    ProfileMembershipCenterContent(
        modifier = modifier,
        membershipCenterVisible = visible,
        billingCycle = billingCycle,
        configuration = configuration,
        selectedPlan = selectedPlan,
        selectedPlanCode = selectedPlanCode,
        session = session,
        userRightInfo = userRightInfo,
        autoRenewEnabled = autoRenewEnabled,
        onDismiss = onDismiss,
        onPurchase = onPurchase,
        onPlanSelected = onPlanSelected,
        onPaywallAction = paywallAction,
    )
}

/**
 * Returns as soon as the coroutine is launched; the purchase runs within the scope's lifetime and
 * stops if that scope is cancelled.
 */
private fun launchMembershipPurchase(
    scope: CoroutineScope,
    service: ProfileService,
    session: AuthSession,
    showDomesticPaywallState: MutableState<Boolean>,
    domesticBillingCycleState: MutableState<String>,
    domesticSelectedPlanCodeState: MutableState<String>,
    domesticMembershipConfigurationState: MutableState<MembershipConfiguration>,
    domesticUserRightInfoState: MutableState<ProfileUserRightInfo?>,
) {
    scope.launch {
        domesticMembershipPurchase(service, session, showDomesticPaywallState, domesticBillingCycleState, domesticSelectedPlanCodeState, domesticMembershipConfigurationState, domesticUserRightInfoState)
    }
}

@Composable
fun paywallTitleText(
    domesticPaywallTitleState: MutableState<String>,
) {
    Text(domesticPaywallTitle(domesticPaywallTitleState))
}

@Composable
fun paywallPriceText(
    domesticPaywallPriceState: MutableState<String>,
) {
    Text(domesticPaywallPrice(domesticPaywallPriceState))
}

@Composable
fun paywallResetButton(
    domesticPaywallTitleState: MutableState<String>,
    domesticPaywallPriceState: MutableState<String>,
) {
    // Writes empty strings to both holders, so any composable reading them, such as the title and
    // price texts, recomposes with blank text.
    TextButton(onClick = {
        setDomesticPaywallTitle(domesticPaywallTitleState, "")
        setDomesticPaywallPrice(domesticPaywallPriceState, "")
    }) { Text("reset") }
}

// Clears the dialog state before running the given action.
private fun resetPaywallAndInvoke(
    onPaywallAction: () -> Unit,
    domesticPaywallPageIndexState: MutableIntState,
    domesticUserRightInfoState: MutableState<ProfileUserRightInfo?>,
) {
    // Resetting the page to 0 and clearing the user-right info before the call means the action
    // always starts from the first page with no old info.
    setDomesticPaywallPageIndex(domesticPaywallPageIndexState, 0)
    setDomesticPaywallUserRightInfo(domesticUserRightInfoState, null)
    onPaywallAction()
}

@Composable
fun paywallPageText(
    domesticPaywallPageIndexState: MutableIntState,
) {
    // The stored page index is used directly as the key for AppStrings.get, so the page index and
    // the string keys must match.
    Text(AppStrings.get(domesticPaywallPageIndex(domesticPaywallPageIndexState)))
}

@Composable
fun paywallSubtitleText(
    domesticPaywallSubtitleResIdState: MutableIntState,
    domesticUserRightInfoState: MutableState<ProfileUserRightInfo?>,
) {
    // Without a subtitle resource the subtitle of the user right info is shown.
    Text(
        if (domesticPaywallSubtitleResId(domesticPaywallSubtitleResIdState) == 0) {
            // orEmpty turns both a missing info object and a missing subtitle into an empty
            // string.
            domesticPaywallUserRightInfo(domesticUserRightInfoState)?.subtitle.orEmpty()
        } else {
            AppStrings.get(domesticPaywallSubtitleResId(domesticPaywallSubtitleResIdState))
        },
    )
}

@Composable
fun paywallActionButton(
    onPaywallAction: () -> Unit,
    domesticPaywallPageIndexState: MutableIntState,
    domesticUserRightInfoState: MutableState<ProfileUserRightInfo?>,
) {
    // Runs the same steps in the same order as resetPaywallAndInvoke, so the action sees page 0
    // and no user-right info; the button has no content of its own.
    TextButton(onClick = {
        setDomesticPaywallPageIndex(domesticPaywallPageIndexState, 0)
        setDomesticPaywallUserRightInfo(domesticUserRightInfoState, null)
        onPaywallAction()
    }) {
    }
}
