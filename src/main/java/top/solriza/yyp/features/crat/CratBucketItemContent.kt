/*
 * Renders one bucket grid cell by index, marking it locked when it needs VIP the user lacks, and
 * wiring a click that either prompts for VIP or opens a product path.
 */
package top.solriza.yyp.features.crat

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class CratBucketItemContent(
    private val items: List<CratBucketItem>,
    private val access: CratAccessPolicy,
    private val onRequireVip: () -> Unit,
    private val kind: CratBucketKind,
    private val onOpenProductPath: (String) -> Unit,
    private val sort: String,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val item = items[index]
        val locked = item.needVip && !access.isVip
        // Keyed on every input, so the click lambda is rebuilt only when one of them changes.
        val openItem =
            remember(item, access, onRequireVip, kind, onOpenProductPath, sort) {
                {
                    when {
                        item.needVip && !access.isVip -> onRequireVip()
                        // Char paths carry the sort, while word paths carry only the page; for
                        // example, page 3 gives /crat/word?page=3.
                        kind == CratBucketKind.Char -> onOpenProductPath("/crat/char?page=${item.page}&sort=$sort")
                        else -> onOpenProductPath("/crat/word?page=${item.page}")
                    }
                }
            }
        CratBucketButton(
            item = item,
            locked = locked,
            onClick = openItem,
        )
    }
}
