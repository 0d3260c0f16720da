/*
 * Checks Google Play subscription purchases with the profile service, then reloads the user's
 * rights into Compose state. `verifyPurchase` handles one purchase, and `syncActivePurchases`
 * checks every active subscription the billing manager reports.
 */
package top.solriza.yyp.features.profile

import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.payment.GooglePlayBillingManager
import top.solriza.yyp.core.payment.GooglePlayPurchasePayload
import top.solriza.yyp.core.payment.GooglePlayPurchaseTarget

internal suspend fun verifyPurchase(
    service: ProfileService,
    session: AuthSession,
    isLoading: androidx.compose.runtime.MutableState<Boolean>,
    userRightState: androidx.compose.runtime.MutableState<ProfileUserRightInfo>,
    target: GooglePlayPurchaseTarget,
    payload: GooglePlayPurchasePayload,
): GooglePlayPurchaseVerificationResult {
    val result = service.verifyGooglePlayPurchase(
        session = session,
        plan = target,
        purchase = payload,
    )
    // Runs after verification so `userRightState` reflects the server's updated decision before
    // the result is returned.
    refreshUserRight(
        session = session,
        service = service,
        isLoading = isLoading,
        userRightState = userRightState,
    )
    return result
}

internal suspend fun syncActivePurchases(
    manager: GooglePlayBillingManager,
    service: ProfileService,
    session: AuthSession,
    configState: androidx.compose.runtime.MutableState<MembershipConfiguration>,
    isLoading: androidx.compose.runtime.MutableState<Boolean>,
    userRightState: androidx.compose.runtime.MutableState<ProfileUserRightInfo>,
): Pair<Int, Int> {
    val activePurchases = manager.queryActiveSubscriptionPurchases()
    val paidCount = activePurchases.count { payload ->
        val target = planTargets(configState).firstOrNull { it.productId == payload.productId }
        service.verifyGooglePlayPurchase(
            session = session,
            plan = target,
            purchase = payload,
        ).isPaid
    }
    // An empty query skips the refresh, leaving `userRightState` unchanged.
    if (activePurchases.isNotEmpty()) {
        refreshUserRight(
            session = session,
            service = service,
            isLoading = isLoading,
            userRightState = userRightState,
        )
    }
    // Returns the active count first and the paid count second, so three active purchases with two
    // verified paid give 3 to 2.
    return activePurchases.size to paidCount
}
