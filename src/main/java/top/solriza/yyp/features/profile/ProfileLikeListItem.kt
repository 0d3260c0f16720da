/*
 * Draws one received-like row in a lazy list. It takes the item at the index from the list
 * captured at construction and renders its body inside centered content. It hands over the
 * open-product callback along with the shared list, paging, load-more error and notice states.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ProfileLikeListItem(
    private val items: List<ProfileReceivedLikeItem>,
    private val onOpenProductPath: (String) -> Unit,
    private val itemsState: MutableState<List<ProfileReceivedLikeItem>>,
    private val hasNextState: MutableState<Boolean>,
    private val loadMoreErrorState: MutableState<String>,
    private val noticeTextState: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        ProfileCenteredContent {
            ProfileLikeItemBody(
                modifier = it,
                item = item,
                index = index,
                onOpenProductPath = onOpenProductPath,
                itemsState = itemsState,
                hasNextState = hasNextState,
                loadMoreErrorState = loadMoreErrorState,
                noticeTextState = noticeTextState,
            )
        }
    }
}
