/*
 * Forwards the paywall's first user-right refresh to refreshUserRight and suspends until it
 * returns, passing all four arguments unchanged.
 */
package top.solriza.yyp.features.profile

import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.auth.AuthSession

internal suspend fun initialUserRightRefresh(
    session: AuthSession, service: ProfileService, userRightLoading: MutableState<Boolean>, userRight: MutableState<ProfileUserRightInfo>
) {
    refreshUserRight(session, service, userRightLoading, userRight)
}
