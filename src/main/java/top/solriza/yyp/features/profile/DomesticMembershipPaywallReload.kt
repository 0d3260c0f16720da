package top.solriza.yyp.features.profile

import androidx.compose.runtime.MutableState

import top.solriza.yyp.core.auth.AuthSession

/**
 * Always passes showLoading = true, so a reload drives the shared loading state; all other
 * arguments go through unchanged.
 */
internal suspend fun domesticMembershipPaywallReload(
    service: ProfileService,
    session: AuthSession,
    loading: MutableState<Boolean>,
    errorText: MutableState<String?>,
    selectedPlanId: MutableState<String?>,
    config: MutableState<MembershipConfiguration?>,
    userRight: MutableState<ProfileUserRightInfo?>,
) {
    domesticMembershipPaywallLoad(
        service = service,
        session = session,
        loading = loading,
        errorText = errorText,
        selectedPlanId = selectedPlanId,
        config = config,
        userRight = userRight,
        showLoading = true,
    )
}
