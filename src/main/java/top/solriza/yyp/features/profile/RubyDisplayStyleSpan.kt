/*
 * Turns an item-based span function into the grid's index-based span callback. The scope passes
 * through unchanged, and the style at that index takes the place of the index.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle

private class RubyDisplayStyleSpan(
    private val span: Function2<LazyGridItemSpanScope, Any, GridItemSpan>,
    private val items: List<RubyTokenDisplayStyle>
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
  override operator fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
      span(scope, items[index])
}
