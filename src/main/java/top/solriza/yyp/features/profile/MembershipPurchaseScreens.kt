/*
 * Renders the membership purchase and order pages inside the profile scaffold.
 * MembershipPurchaseScreen fetches the membership configuration whenever the session's openid or
 * the mode changes, tracks progress in a PaymentSessionState with a status text, and picks the
 * plan for the mode to fill a status card and metric rows. MembershipOrderScreen chooses extra
 * content by purchase mode and then always shows a card with two text rows built from the mode.
 */
package top.solriza.yyp.features.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import kotlin.coroutines.cancellation.CancellationException
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings

// Purchase and order screens of another version of the membership flow, cut from
// ProfilePaymentScreens.3.kt. Nothing calls them and they need that version's purchase modes,
// payment session states and status cards, so this file stays out of the build.

private fun MembershipConfiguration.plan(type: String): MembershipPlan? {
    // The first plan whose type, paymentType or id equals the key wins, so list order decides
    // ties; "lifetime" also matches a plan with id "contribution", e.g. plans [id "contribution"]
    // give that plan for "lifetime", and no match gives null.
    return plans.firstOrNull {
        it.type == type ||
            it.paymentType == type ||
            it.id == type ||
            (type == "lifetime" && it.id == "contribution")
    }
}

@Composable
private fun MembershipPurchaseScreen(
    mode: MembershipPurchaseMode,
    session: AuthSession?,
    onBack: () -> Unit,
    service: ProfileService = remember { ProfileService() }
) {
    val scope = rememberCoroutineScope()
    var config by remember { mutableStateOf(MembershipConfiguration.empty) }
    var state by remember { mutableStateOf(PaymentSessionState.idle) }
    var statusText by remember { mutableStateOf("") }

    // Keying on openid and mode restarts the effect, cancelling a running fetch, when the user or
    // mode changes; each run resets the state and clears the old status text.
    LaunchedEffect(session?.openid, mode) {
        state = PaymentSessionState.configuring
        statusText = ""
        try {
            config = service.fetchMembershipConfiguration()
            state = PaymentSessionState.ready
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            state = PaymentSessionState.failed
            statusText = error.message ?: AppStrings.get(R.string.shell_f6ceeb081752)
        }
    }

    // Subscribe mode looks for "subscription" and every other mode for "lifetime"; the plan stays
    // null until a loaded configuration has a match.
    val plan = remember(config, mode) { config.plan(if (mode == MembershipPurchaseMode.subscribe) "subscription" else "lifetime") }

    ProfileScaffold(AppStrings.get(if (mode == MembershipPurchaseMode.subscribe) R.string.shell_163938b8cf15 else R.string.shell_954288adae8a), onBack) {
        // Any non-blank status text forces the failed state, so an error message always shows with
        // the failed look; otherwise the mode supplies the text.
        StatusCard(
            state = if (statusText.isNotBlank()) PaymentSessionState.failed else state,
            statusText = statusText.ifBlank {
                membershipPurchaseScreenLambda3(mode)
            },
        )
        ProfileSectionCard {
            top.solriza.yyp.features.profile.ProfileMetricRow(
                membershipPurchaseScreenLambda4(mode),
                membershipPurchaseScreenLambda5(plan)
            )
            top.solriza.yyp.features.profile.ProfileMetricRow(AppStrings.get(R.string.shell_3c07fb6186ae), "—")
            top.solriza.yyp.features.profile.ProfileMetricRow(
                AppStrings.get(R.string.shell_5d205cce80b3),
                membershipPurchaseScreenLambda6(
                    mode
                )
            )
            // One bullet row is shown per entry of rightsHighlights.
            rightsHighlights.forEach { item ->
                top.solriza.yyp.features.profile.ProfileTextRow("• $item")
            }
        }
    }
}

@Composable
private fun MembershipOrderScreen(
    mode: MembershipPurchaseMode,
    session: AuthSession?,
    onBack: () -> Unit,
    onOpenManage: () -> Unit,
    service: ProfileService = remember { ProfileService() }
) {
    ProfileScaffold(AppStrings.get(R.string.shell_711ee4bcf2cd), onBack) {
        // Only PERMANENT, quarterly and yearly add content above the card, each given the session
        // and service; other modes add nothing.
        when (mode) {
            MembershipPurchaseMode.PERMANENT -> membershipOrderScreenLambda0(session, service)
            MembershipPurchaseMode.quarterly -> membershipOrderScreenLambda1(
                session,
                service
            )
            MembershipPurchaseMode.yearly -> membershipOrderScreenLambda2(
                session,
                service
            )
            else -> Unit
        }

        // The card is shown for every mode, including those the when skips.
        ProfileSectionCard {
            top.solriza.yyp.features.profile.ProfileTextRow(
                membershipOrderScreenLambda3(
                    mode
                )
            )
            top.solriza.yyp.features.profile.ProfileTextRow(
                membershipOrderScreenLambda4(
                    mode
                )
            )
        }
    }
}
