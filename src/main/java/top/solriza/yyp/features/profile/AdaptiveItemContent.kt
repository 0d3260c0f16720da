/*
 * Turns a grid index into one favorite card. It reads the item from items, then passes it, the
 * category and the open and delete callbacks bound to that item to ProfileFavoriteAdaptiveCard.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

class AdaptiveItemContent(
    private val items: List<ProfileFavoriteItem>,
    private val category: ProfileFavoriteCategory,
    private val uiState: ProfileFavoriteListUiState,
    private val onOpen: (ProfileFavoriteItem) -> Unit,
    private val onDelete: (ProfileFavoriteItem) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val item = items[index]
        // Only the item whose favoriteId equals uiState.deletingId is marked deleting. For
        // example, a deletingId of 7 flags favorite 7 alone.
        val deleting = uiState.deletingId == item.favoriteId
        ProfileFavoriteAdaptiveCard(
            item = item,
            category = category,
            deleting = deleting,
            onOpen = { onOpen(item) },
            onDelete = { onDelete(item) },
        )
    }
}
