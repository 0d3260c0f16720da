/*
 * Renders one list row by index. It looks up the favorite, then inside ProfileCenteredContent
 * builds a ProfileFavoriteSwipeRow with the modifier that content lambda receives, the category, a
 * deleting flag and the open and delete callbacks bound to that item.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class CompactItemContent(
    private val items: List<ProfileFavoriteItem>,
    private val category: ProfileFavoriteCategory,
    private val uiState: ProfileFavoriteListUiState,
    private val onOpen: (ProfileFavoriteItem) -> Unit,
    private val onDelete: (ProfileFavoriteItem) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws here, before any row content is composed.
        val item = items[index]
        ProfileCenteredContent {
            val deleting = uiState.deletingId == item.favoriteId
            ProfileFavoriteSwipeRow(
                modifier = it,
                item = item,
                category = category,
                deleting = deleting,
                onOpen = { onOpen(item) },
                onDelete = { onDelete(item) },
            )
        }
    }
}
