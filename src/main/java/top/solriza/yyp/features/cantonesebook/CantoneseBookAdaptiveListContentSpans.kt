/*
 * Turns an item-based span function, written as an extension on the grid span scope, into a
 * scope-and-index form for the captured list.
 */
package top.solriza.yyp.features.cantonesebook

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class CantoneseBookAdaptiveListContentSpans(
    private val span: LazyGridItemSpanScope.(CantoneseBookListItem) -> GridItemSpan,
    private val items: List<CantoneseBookListItem>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * Passing scope as the first argument supplies it as the receiver of the extension lambda.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, items[index])
}
