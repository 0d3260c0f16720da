/*
 * Adapts a per-item span function to the grid's index-based form, resolving items[index] first.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class ItemSpanAdapter<T>(
    private val span: LazyGridItemSpanScope.(item: T) -> GridItemSpan,
    private val items: List<T>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        // The scope is passed as the extension receiver of span.
        return span.invoke(scope, items[index])
    }
}
