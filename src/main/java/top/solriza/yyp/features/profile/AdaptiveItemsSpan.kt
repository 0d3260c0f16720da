/*
 * Adapts a per-item span function to an index-based one. It looks up the favorite in items and
 * passes the span scope through unchanged.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class AdaptiveItemsSpan(
    private val span: (LazyGridItemSpanScope, ProfileFavoriteItem) -> GridItemSpan,
    private val items: List<ProfileFavoriteItem>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span.invoke(scope, items[index])
}
