/*
 * Renders one notification row by deriving its first, last and opening flags from the shared list
 * state and attaching a click that opens the item's detail. The screen's state holders are passed
 * in and handed on to profileNotificationListScreenOpenDetail along with the item.
 */
package top.solriza.yyp.features.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession

@Composable
fun ProfileNotificationListItem(
    modifier: Modifier,
    item: ProfileNotificationItem,
    index: Int,
    session: AuthSession,
    scope: CoroutineScope,
    service: ProfileService,
    onOpenDetail: (ProfileNotificationItem) -> Unit,
    items: MutableState<List<ProfileNotificationItem>>,
    hasNext: MutableState<Boolean>,
    loadMoreError: MutableState<String>,
    openingId: MutableState<Int?>,
    noticeText: MutableState<String>,
    errorText: MutableState<String>,
) {
    val isFirst = index == 0
    // Only the final row when no further page and no load-more error follow it.
    val isLast = index == items.value.lastIndex &&
            !hasNext.value &&
            loadMoreError.value.isBlank()
    // This row shows its opening state only while openingId holds this item's id.
    val isOpening = openingId.value == item.id
    // The lambda is rebuilt only when the session, scope, service, callback or item changes. The
    // state holders are captured as objects, so the call sees their current contents without
    // rebuilding.
    val onOpen = remember(session, scope, service, onOpenDetail, item) {
        { profileNotificationListScreenOpenDetail(session, scope, openingId, noticeText, service, onOpenDetail, errorText, items, item) }
    }
    ProfileNotificationRow(modifier, item, isFirst, isLast, isOpening, onClick = onOpen)
}
