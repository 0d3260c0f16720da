/*
 * Turns a per-item grid span function into one taking an index, looking the item up in a fixed
 * list and passing the span scope through unchanged.
 */
package top.solriza.yyp.features.crat

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class CratBucketSpanAt(
    private val span: (LazyGridItemSpanScope, CratBucketItem) -> GridItemSpan,
    private val items: List<CratBucketItem>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span(scope, items[index])
    }
}
