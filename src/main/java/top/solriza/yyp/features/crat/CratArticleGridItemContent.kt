/*
 * Renders one article cell of a lazy grid. The grid calls invoke with its item scope and an index,
 * and the instance supplies the item list, the window info and both callbacks. The item is drawn
 * by CratArticleItem, and a click goes either to the VIP prompt or to a product detail path.
 */
package top.solriza.yyp.features.crat

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import top.solriza.yyp.core.ui.YypWindowAdaptiveInfo
import top.solriza.yyp.features.audio.AudioContentDetailRouteResolver
import top.solriza.yyp.features.audio.AudioContentListItem

class CratArticleGridItemContent(
    private val items: List<AudioContentListItem>,
    private val adaptiveInfo: YypWindowAdaptiveInfo,
    private val onRequireVip: () -> Unit,
    private val onOpenProductPath: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val item = items[index]
        // showCompactSummary is the negation of isCompactWidth, so it is true only on wider
        // windows.
        CratArticleItem(
            item = item,
            showCompactSummary = !adaptiveInfo.isCompactWidth,
            onClick = remember(item, onRequireVip, onOpenProductPath) {
                {
                    // Items with needVip never build a route. Otherwise the path uses uuid,
                    // accessToken and a two-entry list of category and the category slug, which is
                    // blank when categoryInfo is null.
                    if (item.needVip) onRequireVip() else onOpenProductPath(
                        AudioContentDetailRouteResolver.productPath(
                            item.uuid,
                            item.accessToken,
                            listOf(item.category, item.categoryInfo?.slug.orEmpty())
                        )
                    )
                }
            }
        )
    }
}
