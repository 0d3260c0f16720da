/*
 * Draws one received-like item of a lazy grid from its index, inside the grid item scope, and
 * gives the row a click action bound to that item.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

private class IndexedItemContent(
    private val items: List<ProfileReceivedLikeItem>,
    private val onOpen: (ProfileReceivedLikeItem) -> Unit,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyGridItemScope,
        index: Int,
    ) {
        with(itemScope) {
            val item = items[index]
            // The action is rebuilt only when onOpen or item changes, so recompositions reuse the
            // same object.
            val openItem = remember(onOpen, item) {
                OpenLikeItemAction(onOpen = onOpen, item = item)
            }
            // All three grouping flags are true, so each row is styled as its own one-item group.
            ProfileLikeMessageRow(
                modifier = Modifier.fillMaxWidth(),
                item = item,
                isFirst = true,
                isLast = true,
                isGroupLeader = true,
                onOpen = openItem,
            )
        }
    }
}
