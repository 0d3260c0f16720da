/*
 * Refreshes profile payment state in order: fetches the user's rights, writes them to Compose
 * state, then reloads the membership configuration and reconciles the selected plan id against it.
 * A failed rights fetch yields empty rights, while a failed configuration fetch is swallowed,
 * leaving configuration and selection untouched.
 */
package top.solriza.yyp.features.profile

import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.auth.AuthSession

// Reloads the user's rights and the membership configuration after a payment, then keeps
// the current plan selected if it still exists, otherwise falls back to the configured default.
internal suspend fun refreshAfterPayment(
    session: AuthSession?,
    service: ProfileService,
    userRightState: MutableState<ProfileUserRightInfo>,
    selectedPlanIdState: MutableState<String>,
    configurationState: MutableState<MembershipConfiguration>,
): ProfileUserRightInfo {
    // A null or invalid session skips the network; a thrown fetch becomes null and then empty, so
    // the bus is only notified with real data.
    val latestRight = if (session?.isValid == true) {
        runCatching { service.fetchUserRight(session) }.getOrNull()?.also { latest ->
            ProfileMembershipUpdateBus.publish(session, latest)
        }
    } else {
        ProfileUserRightInfo.empty
    } ?: ProfileUserRightInfo.empty
    setUserRightInfo(userRightState, latestRight)
    runCatching {
        val latestConfiguration = service.fetchMembershipConfiguration(session)
        val currentSelectedId = selectedPlanId(selectedPlanIdState)
        setConfiguration(configurationState, latestConfiguration)
        val hasSelectedPlan = latestConfiguration.plans.any { it.id == currentSelectedId }
        val nextPlanId = if (hasSelectedPlan) {
            currentSelectedId
        } else {
            // Example: plans [a, b], selectedIndex 1, previous id "c" missing gives "b"; an
            // out-of-range index gives an empty id.
            latestConfiguration.plans.getOrNull(latestConfiguration.selectedIndex)?.id.orEmpty()
        }
        setSelectedPlanId(selectedPlanIdState, nextPlanId)
    }
    // Returned even when the configuration refresh failed.
    return latestRight
}

private fun setUserRightInfo(state: MutableState<ProfileUserRightInfo>, value: ProfileUserRightInfo) {
    state.value = value
}

private fun selectedPlanId(state: MutableState<String>): String = state.value

private fun setConfiguration(state: MutableState<MembershipConfiguration>, value: MembershipConfiguration) {
    state.value = value
}

private fun setSelectedPlanId(state: MutableState<String>, value: String) {
    state.value = value
}
