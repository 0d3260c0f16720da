/*
 * Turns an item-based span function into index form. The scope passes through unchanged, and the
 * voice scheme at that index takes the place of the index.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class VoiceSchemeSpan(
    private val span: Function2<LazyGridItemSpanScope, Any, GridItemSpan>,
    private val items: List<ProfileVoiceScheme>
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
  override operator fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
      span(scope, items[index])
}
