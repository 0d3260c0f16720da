/*
 * Holds the Google Play membership paywall's state and the helpers that read it: which configured
 * plans are shown, which one is selected, and the purchase target built from that plan, plus a
 * refresh of the user's rights. The composable keeps its state in remembered Compose state, while
 * the top-level functions do the same steps over MutableState holders passed in by the caller.
 * Visible plans come from joining configured plans with loaded Play products by plan id. Selection
 * falls back from the saved id to selectedIndex to the first plan. A refresh sets a loading flag,
 * fetches rights for a valid session, publishes them and clears the flag in a finally block.
 */
package top.solriza.yyp.features.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import kotlin.coroutines.cancellation.CancellationException
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.payment.GooglePlayBillingProduct
import top.solriza.yyp.core.payment.GooglePlayPurchaseTarget

@Composable
internal fun GoogleMembershipPaywallScreen(
    session: AuthSession?,
    membershipConfiguration: MembershipConfiguration,
    membershipUpdateVersion: Long,
    collectionSystemUiWhileSheetOverlay: Boolean,
    membershipCard: @Composable () -> Unit,
    onBack: () -> Unit,
) {
    // Created once per composition and reused by every refresh.
    val service = remember { ProfileService() }
    // Seeded from the parameter only on first composition; because remember has no key, later
    // parameter values do not replace this local copy.
    var membershipConfiguration by remember { mutableStateOf(membershipConfiguration) }
    var products by remember { mutableStateOf<List<GooglePlayBillingProduct>>(emptyList()) }
    // Keyed on openid so an account switch resets rights to empty.
    var userRightInfo by remember(session?.openid) { mutableStateOf(ProfileUserRightInfo.empty) }
    var refreshInFlight by remember { mutableStateOf(false) }
    // Saveable, so the chosen plan id survives configuration changes; until an id is stored, no
    // plan matches it and selection falls back to selectedIndex.
    var selectedPlanId by rememberSaveable { mutableStateOf("") }
    var noticeMessage by remember { mutableStateOf("") }
    var noticeDetail by remember { mutableStateOf("") }

    fun showNotice(message: String, detail: String) {
        noticeMessage = message
        noticeDetail = detail
    }

    fun planTargets(): List<GooglePlayPurchaseTarget> {
        return membershipConfiguration.plans.mapNotNull { plan -> plan.toGooglePlayTarget() }
    }

    // Keeps only the plans that have a loaded Play product and prices them from that product.
    fun visibleConfig(): MembershipConfiguration {
        // If two products share a planId, associateBy keeps the last one.
        val productByPlan = products.associateBy { product -> product.planId }
        return membershipConfiguration.copy(
            plans = membershipConfiguration.plans.mapNotNull { plan ->
                val product = productByPlan[plan.id] ?: return@mapNotNull null
                plan.copy(
                    priceText = product.priceText,
                    basePlanId = product.basePlanId,
                    offerId = product.offerId,
                )
            },
        )
    }

    // selectedIndex indexes the visible list, not the configured one. With visible plans [a, b, c]
    // and an unknown saved id, index 1 gives b and index 5 gives a.
    fun selectedPlan(): MembershipPlan? {
        val config = visibleConfig()
        return config.plans.firstOrNull { it.id == selectedPlanId }
            ?: config.plans.getOrNull(config.selectedIndex)
            ?: config.plans.firstOrNull()
    }

    fun selectedTarget(): GooglePlayPurchaseTarget? {
        val plan = selectedPlan() ?: return null
        // This lookup takes the first product for the plan id, whereas visibleConfig priced the
        // plan from the last one.
        val product = products.firstOrNull { it.planId == plan.id } ?: return null
        return GooglePlayPurchaseTarget(
            planId = plan.id,
            productId = product.productId,
            basePlanId = product.basePlanId,
            offerId = product.offerId,
            offerToken = product.offerToken,
        )
    }

    suspend fun refreshUserRight(): ProfileUserRightInfo {
        refreshInFlight = true
        return try {
            val nextRight = try {
                // A null or invalid session gives empty rights without calling the service.
                val activeSession = session?.takeIf { currentSession -> currentSession.isValid }
                if (activeSession == null) {
                    ProfileUserRightInfo.empty
                } else {
                    service.fetchUserRight(activeSession).also { info ->
                        ProfileMembershipUpdateBus.publish(session = activeSession, userRight = info)
                    }
                }
            } catch (error: CancellationException) {
                // Cancellation is rethrown so the coroutine stops instead of being turned into
                // empty rights by the catch below.
                throw error
            } catch (_: Exception) {
                ProfileUserRightInfo.empty
            }
            // State is set before returning, so the UI and the caller see the same value.
            userRightInfo = nextRight
            nextRight
        } finally {
            // Runs on success, failure and cancellation alike, so the flag cannot stay set.
            refreshInFlight = false
        }
    }
}

// The paywall's helpers over its state holders, shared by the loading, buying and syncing steps.

/**
 * Keeps only the plans that have a loaded Play product, priced from that product. When plans exist
 * but Play offers none of them, the billing notice says so.
 */
internal fun visibleConfig(
    billingNotice: MutableState<String>,
    products: MutableState<List<GooglePlayBillingProduct>>,
    config: MutableState<MembershipConfiguration>,
): MembershipConfiguration {
    val productByPlan = products.value.associateBy { product -> product.planId }
    val visible = config.value.copy(
        plans = config.value.plans.mapNotNull { plan ->
            val product = productByPlan[plan.id] ?: return@mapNotNull null
            plan.copy(priceText = product.priceText, basePlanId = product.basePlanId, offerId = product.offerId)
        },
    )
    // No notice is raised when no plans are configured at all; it appears only when configured
    // plans all lack a Play product.
    if (config.value.plans.isNotEmpty() && visible.plans.isEmpty()) {
        val notice = AppStrings.get(R.string.shell_5aeb4ce826f5)
        // Written only when the text differs, so repeated calls leave the state untouched.
        if (billingNotice.value != notice) billingNotice.value = notice
    }
    return visible
}

/** The chosen plan's purchase target: the saved id, else selectedIndex, else the first plan. */
internal fun selectedTarget(
    billingNotice: MutableState<String>,
    products: MutableState<List<GooglePlayBillingProduct>>,
    config: MutableState<MembershipConfiguration>,
    selectedPlanId: MutableState<String>,
): GooglePlayPurchaseTarget? {
    // Calling this can set the billing notice as a side effect of visibleConfig.
    val visible = visibleConfig(billingNotice, products, config)
    val plan = visible.plans.firstOrNull { it.id == selectedPlanId.value }
        ?: visible.plans.getOrNull(visible.selectedIndex)
        ?: visible.plans.firstOrNull()
        ?: return null
    // If several products share a planId, this takes the first, which may not be the one whose
    // price was shown.
    val product = products.value.firstOrNull { it.planId == plan.id } ?: return null
    return GooglePlayPurchaseTarget(
        planId = plan.id,
        productId = product.productId,
        basePlanId = product.basePlanId,
        offerId = product.offerId,
        offerToken = product.offerToken,
    )
}

/**
 * Works over every configured plan, not just the visible ones; plans whose toGooglePlayTarget
 * returns null are dropped.
 */
internal fun planTargets(config: MutableState<MembershipConfiguration>): List<GooglePlayPurchaseTarget> =
    config.value.plans.mapNotNull { plan -> plan.toGooglePlayTarget() }

/**
 * Re-reads the rights and publishes them; a failure leaves empty rights rather than the last
 * known ones. The loading flag is cleared on every outcome.
 */
internal suspend fun refreshUserRight(
    session: AuthSession?,
    service: ProfileService,
    isLoading: MutableState<Boolean>,
    userRightState: MutableState<ProfileUserRightInfo>,
): ProfileUserRightInfo {
    isLoading.value = true
    return try {
        val nextRight = try {
            // Same rule as in the composable: without a valid session, no request is made.
            val activeSession = session?.takeIf { it.isValid }
            if (activeSession == null) {
                ProfileUserRightInfo.empty
            } else {
                service.fetchUserRight(activeSession).also { info ->
                    ProfileMembershipUpdateBus.publish(session = activeSession, userRight = info)
                }
            }
        } catch (error: CancellationException) {
            // Rethrown so coroutine cancellation propagates rather than yielding empty rights.
            throw error
        } catch (_: Exception) {
            ProfileUserRightInfo.empty
        }
        // The caller's state holder receives the same value that is returned.
        userRightState.value = nextRight
        nextRight
    } finally {
        isLoading.value = false
    }
}
