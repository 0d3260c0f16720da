/*
 * Adapts openDetail into a one-argument callback that takes the tapped notification. The session,
 * scope, service, navigation callback and shared states (opening id, notice, error text, items)
 * are bound once, so each tap supplies only the item.
 */
package top.solriza.yyp.features.profile

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession

private class ProfileNotificationOpenDetailHandler(
    private val session: AuthSession,
    private val scope: CoroutineScope,
    private val openingId: MutableState<Int?>,
    private val noticeText: MutableState<String>,
    private val service: ProfileService,
    private val onOpenDetail: (ProfileNotificationItem) -> Unit,
    private val errorText: MutableState<String>,
    private val items: MutableState<List<ProfileNotificationItem>>
) : (ProfileNotificationItem) -> Unit {
    override fun invoke(item: ProfileNotificationItem) {
        // Each call forwards the same bound states, so successive taps share one openingId and one
        // items list.
        openDetail(
            session = session,
            scope = scope,
            openingId = openingId,
            noticeText = noticeText,
            service = service,
            onOpenDetail = onOpenDetail,
            errorText = errorText,
            items = items,
            item = item
        )
    }
}
