/*
 * Turns a per-item grid span function into one that takes an index, and passes the span scope
 * through unchanged.
 */
package top.solriza.yyp.features.video

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal fun <T> itemSpanAt(
    items: List<T>,
    span: (LazyGridItemSpanScope, T) -> GridItemSpan,
): (LazyGridItemSpanScope, Int) -> GridItemSpan =
    { spanScope, index -> span(spanScope, items[index]) }
