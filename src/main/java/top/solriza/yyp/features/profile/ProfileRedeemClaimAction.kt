/*
 * Runs a redeem claim by forwarding all six arguments unchanged to profileRedeemClaimLoad.
 */
package top.solriza.yyp.features.profile

import androidx.compose.runtime.MutableState

import top.solriza.yyp.core.auth.AuthSession

internal suspend fun profileRedeemClaimAction(
    service: ProfileService,
    session: AuthSession,
    claimKey: String?,
    loading: MutableState<Boolean>,
    errorText: MutableState<String?>,
    result: MutableState<RedeemClaimResult?>,
) {
    // claimKey may be null and is passed through as is. errorText holds a nullable String here,
    // unlike in the order-list and paywall helpers.
    profileRedeemClaimLoad(
        service = service,
        session = session,
        claimKey = claimKey,
        loading = loading,
        errorText = errorText,
        result = result,
    )
}
