/*
 * Renders one notification row of a lazy list by looking up the item by index in a fixed snapshot
 * list and wrapping it in the centered profile layout. Every shared mutable state (items, paging
 * flag, load-more error, opening id, notice and error text) is passed straight through to
 * ProfileNotificationListItem. The row and the screen holding those states therefore read and
 * write the same values.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession

internal class ProfileNotificationItemContent(
    private val items: List<ProfileNotificationItem>,
    private val session: AuthSession,
    private val scope: CoroutineScope,
    private val service: ProfileService,
    private val onOpenDetail: (ProfileNotificationItem) -> Unit,
    private val itemsState: MutableState<List<ProfileNotificationItem>>,
    private val hasNextState: MutableState<Boolean>,
    private val loadMoreErrorState: MutableState<String>,
    private val openingIdState: MutableState<Int?>,
    private val noticeTextState: MutableState<String>,
    private val errorTextState: MutableState<String>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must lie within the snapshot list, or this throws.
        val item = items[index]
        ProfileCenteredContent {
            ProfileNotificationListItem(
                modifier = it,
                item = item,
                index = index,
                session = session,
                scope = scope,
                service = service,
                onOpenDetail = onOpenDetail,
                items = itemsState,
                hasNext = hasNextState,
                loadMoreError = loadMoreErrorState,
                openingId = openingIdState,
                noticeText = noticeTextState,
                errorText = errorTextState
            )
        }
    }
}
