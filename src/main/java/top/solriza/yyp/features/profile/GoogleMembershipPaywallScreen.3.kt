/*
 * Refreshes paywall state kept in Compose state holders: it clears both messages, fetches the
 * membership configuration, queries Play products for its plans, then chooses a selection from
 * visibleConfig.
 */
package top.solriza.yyp.features.profile

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.payment.GooglePlayBillingManager
import top.solriza.yyp.core.payment.GooglePlayBillingProduct

// Loads the Google Play membership configuration and its subscription products, then picks the plan
// to select. The loading flag is reset whatever the outcome.
internal suspend fun loadProducts(
    service: ProfileService,
    session: AuthSession,
    billingManager: GooglePlayBillingManager,
    loading: MutableState<Boolean>,
    error: MutableState<String>,
    notice: MutableState<String>,
    selectedPlanId: MutableState<String>,
    configurationState: MutableState<MembershipConfiguration>,
    productsState: MutableState<List<GooglePlayBillingProduct>>,
    keepSelection: Boolean = false,
) {
    loading.value = true
    error.value = ""
    notice.value = ""
    try {
        // Read before any state is replaced, so a reload with keepSelection can restore the user's
        // choice.
        val preservedPlanId = selectedPlanId.value
        val config = service.fetchGooglePlayMembershipConfiguration(session)
        configurationState.value = config
        // Plans whose toGooglePlayTarget returns null are dropped and get no product query.
        val targets = config.plans.mapNotNull { it.toGooglePlayTarget() }
        val products = billingManager.querySubscriptionProducts(targets)
        productsState.value = products
        // visibleConfig reads configurationState and productsState, so both must be written first.
        val visible = visibleConfig(notice, productsState, configurationState)
        val nextSelectedPlanId = when {
            // The old id is kept only if it still appears among the visible plans.
            keepSelection && visible.plans.any { it.id == preservedPlanId } -> preservedPlanId
            // A blank selected id falls back to the first plan.
            else -> (visible.plans.getOrNull(visible.selectedIndex)?.id ?: "")
                .ifBlank { visible.plans.firstOrNull()?.id ?: "" }
        }
        selectedPlanId.value = nextSelectedPlanId
    } catch (cause: CancellationException) {
        // Rethrown so cancellation stops the coroutine instead of showing as an error.
        throw cause
    } catch (cause: Exception) {
        // A null exception message falls back to a localized string.
        error.value = cause.message ?: AppStrings.get(R.string.shell_2affdfe2c144)
        notice.value = ""
    } finally {
        loading.value = false
    }
}
