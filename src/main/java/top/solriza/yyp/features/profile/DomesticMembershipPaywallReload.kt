package top.solriza.yyp.features.profile

import androidx.compose.runtime.MutableState

import top.solriza.yyp.core.auth.AuthSession

/**
 * Always passes preserveSelection = true, so a reload keeps the chosen plan while it is still
 * offered; all other arguments go through unchanged.
 */
internal suspend fun domesticMembershipPaywallReload(
    service: ProfileService,
    session: AuthSession,
    loading: MutableState<Boolean>,
    errorText: MutableState<String>,
    selectedPlanId: MutableState<String>,
    config: MutableState<MembershipConfiguration>,
    userRight: MutableState<ProfileUserRightInfo?>,
) {
    loadMembershipPaywall(
        service = service,
        session = session,
        loading = loading,
        errorText = errorText,
        selectedPlanId = selectedPlanId,
        configuration = config,
        userRight = userRight,
        preserveSelection = true,
    )
}
