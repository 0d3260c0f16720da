/*
 * Adapts a span function that takes scope, index and item into the grid's (scope, index) form by
 * looking up the item.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class IndexedItemSpan(
    private val span: (LazyGridItemSpanScope, Int, ProfileReceivedLikeItem) -> GridItemSpan,
    private val items: List<ProfileReceivedLikeItem>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(span: LazyGridItemSpanScope, index: Int): GridItemSpan {
        // Here this.span is the stored function, and the bare span is the scope parameter that
        // shadows it.
        return this.span(span, index, items[index])
    }
}
