/*
 * Draws one check-in history entry as a lazy grid cell: the grid supplies an index, and the item
 * at that index becomes a rounded, bordered row at least 138 dp tall.
 */
package top.solriza.yyp.features.checkin

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class CheckinHistoryItemContent(
    private val items: List<CheckinHistoryItem>,
    private val onOpen: (CheckinHistoryItem) -> Unit
) {
    @Composable
    operator fun LazyGridItemScope.invoke(index: Int) {
        // The index must lie within items or the lookup throws. The click action is remembered per
        // onOpen and item, so it survives recomposition and is rebuilt only when either changes.
        items[index].also { item ->
            CheckinHistoryRow(
                item = item,
                onClick = remember(onOpen, item) { CheckinHistoryItemOpenAction(onOpen, item) },
                modifier = Modifier.heightIn(min = 138.dp),
                false,
                shape = RoundedCornerShape(14.dp),
                border = BorderStroke(1.dp, checkinSubtleStroke)
            )
        }
    }
}
