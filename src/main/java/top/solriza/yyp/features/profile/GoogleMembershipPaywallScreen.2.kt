package top.solriza.yyp.features.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import kotlin.coroutines.cancellation.CancellationException
import top.solriza.yyp.core.auth.AuthSession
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
    val service = remember { ProfileService.create() }
    // Seeded once from the parameter. Later parameter values are ignored because remember has no
    // key.
    var membershipConfiguration by remember { mutableStateOf(membershipConfiguration) }
    var products by remember { mutableStateOf<List<GooglePlayBillingProduct>>(emptyList()) }
    // Keyed on identityKey so an account switch resets rights to empty.
    var userRightInfo by remember(session?.identityKey) { mutableStateOf(ProfileUserRightInfo.empty) }
    var refreshInFlight by remember { mutableStateOf(false) }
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
        // If two products share a planId, the last one wins.
        val productByPlan = products.associateBy { product -> product.planId }
        return membershipConfiguration.copy(
            plans = membershipConfiguration.plans.mapNotNull { plan ->
                val product = productByPlan[plan.id] ?: return@mapNotNull null
                plan.copy(
                    priceText = product.priceText,
                    country = "",
                    googleBasePlanId = product.basePlanId,
                    googleOfferId = product.offerId,
                )
            },
        )
    }

    // Fallback order is saved id, then selectedIndex, then the first plan. The index applies to
    // the filtered list, so it can land on a different plan than in the full configuration.
    fun selectedPlan(): MembershipPlan? {
        val config = visibleConfig()
        return config.plans.firstOrNull { it.id == selectedPlanId }
            ?: config.plans.getOrNull(config.selectedIndex)
            ?: config.plans.firstOrNull()
    }

    fun selectedTarget(): GooglePlayPurchaseTarget? {
        val plan = selectedPlan() ?: return null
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
                // An invalid session is treated like no session and publishes nothing.
                val activeSession = session?.takeIf { currentSession -> currentSession.isValid }
                if (activeSession == null) {
                    ProfileUserRightInfo.empty
                } else {
                    service.fetchUserRight(activeSession).also { info ->
                        ProfileMembershipUpdateBus.publish(session = activeSession, info = info)
                    }
                }
            } catch (error: CancellationException) {
                throw error
            } catch (_: Exception) {
                // Any other failure replaces the previous rights with empty rather than keeping
                // the last known value.
                ProfileUserRightInfo.empty
            }
            userRightInfo = nextRight
            nextRight
        } finally {
            // Runs on failure and cancellation too, so the in-flight flag cannot stay stuck.
            refreshInFlight = false
        }
    }
}
