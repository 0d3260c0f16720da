/*
 * Adapts a per-item span function to the grid's index-based span callback: for an index it passes
 * the grid scope and items[index] to span.
 */
package top.solriza.yyp.features.audio

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class AudioContentListSpanLookup<T>(
    private val span: (LazyGridItemSpanScope, T) -> GridItemSpan,
    private val items: List<T>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(
        gridScope: LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan = span(gridScope, items[index])
}
