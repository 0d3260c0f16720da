/*
 * Adapts a span function that also takes the item into the two-argument span callback a lazy grid
 * expects.
 */
package top.solriza.yyp.features.crat

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class ItemSpanMapper(
    private val span: ((LazyGridItemSpanScope, Int, Any?) -> GridItemSpan),
    private val items: List<Any?>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        // The index has to fall inside items, or the list lookup throws.
        return (span(scope, index, items[index]))
    }
}
