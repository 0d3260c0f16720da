/*
 * Gives the grid a span for each index by fetching the item at that index and calling span with it
 * and the current span scope. The operator invoke simply delegates to spanAt.
 */
package top.solriza.yyp.features.texttojyutping

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class SavedItemIndexSpan : (LazyGridItemSpanScope, Int) -> GridItemSpan {

    private lateinit var items: List<*>

    private lateinit var span: (LazyGridItemSpanScope, Any?) -> GridItemSpan

    constructor(
        span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
        items: List<*>
    ) {
        this.items = items
        this.span = span
    }

    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int
    ): GridItemSpan {
        return spanAt(scope, index)
    }

    /**
     * An index outside items throws; the raw element is passed on, so span must handle whatever
     * type the list holds.
     */
    fun spanAt(
        lazyGridItemSpanScope: LazyGridItemSpanScope,
        i: Int
    ): GridItemSpan {
        return span(lazyGridItemSpanScope, items[i])
    }
}
