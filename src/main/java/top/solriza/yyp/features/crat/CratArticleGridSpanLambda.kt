/*
 * Turns an item-aware span function into the (scope, index) shape that a lazy grid span callback
 * takes.
 */
package top.solriza.yyp.features.crat

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import top.solriza.yyp.features.audio.AudioContentListItem

class CratArticleGridSpanLambda(
    private val span: (LazyGridItemSpanScope, Int, AudioContentListItem) -> GridItemSpan,
    private val items: List<AudioContentListItem>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The list lookup throws for an out-of-range index before span is ever called.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, index, items[index])
}
