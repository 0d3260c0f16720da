/*
 * Adapts a span function that also needs the notification to the grid's (scope, index) span form.
 * It looks up items[index] and forwards it with the scope and index.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class ProfileNotificationSpan(
    private val span: (LazyGridItemSpanScope, Int, ProfileNotificationItem) -> GridItemSpan,
    private val items: List<ProfileNotificationItem>) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span(scope, index, items[index])
    }
}
