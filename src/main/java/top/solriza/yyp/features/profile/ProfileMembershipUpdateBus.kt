/*
 * Shares the latest membership change app-wide through one state flow that any collector can
 * watch.
 */
package top.solriza.yyp.features.profile

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import top.solriza.yyp.core.auth.AuthSession

object ProfileMembershipUpdateBus {
    private val updatesState = MutableStateFlow(ProfileMembershipUpdate())
    val updates: StateFlow<ProfileMembershipUpdate> = updatesState.asStateFlow()

    fun publish(session: AuthSession, userRight: ProfileUserRightInfo) {
        // Invalid sessions are dropped, so every published update carries a valid session's
        // openid.
        if (!session.isValid) return
        val current = updatesState.value
        // The serial grows on each publish, so the state flow still emits when the same rights are
        // republished, since it skips equal values; the first publish gives serial 1.
        updatesState.value = ProfileMembershipUpdate(
            serial = current.serial + 1L,
            openid = session.openid,
            userRight = userRight,
        )
    }
}
