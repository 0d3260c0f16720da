/*
 * Adapts an item-aware span function to the grid's index-only form by looking up items[index] and
 * passing the scope, index and item on.
 */
package top.solriza.yyp.features.checkin

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class IndexedItemSpan(
    private val span: (LazyGridItemSpanScope, Int, Any?) -> GridItemSpan,
    private val items: List<Any?>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, index, items[index])
}
