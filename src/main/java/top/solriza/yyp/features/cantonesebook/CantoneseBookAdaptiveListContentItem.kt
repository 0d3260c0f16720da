/*
 * Renders the item at a grid index as a full-width card whose click reports that item.
 */
package top.solriza.yyp.features.cantonesebook

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun LazyGridItemScope.CantoneseBookAdaptiveListContentItem(
    index: Int,
    items: List<CantoneseBookListItem>,
    onItemClick: (CantoneseBookListItem) -> Unit,
) {
    val item = items[index]
    // Remembering keyed on both the callback and the item keeps the same click object across
    // recompositions until either one changes.
    val itemClicked = remember(onItemClick, item) { CantoneseBookListItemClick(onItemClick, item) }
    CantoneseBookListItemCard(
        item = item,
        fillMaxWidth = true,
        onClick = itemClicked,
    )
}
