/*
 * Draws one personal record as a rounded, bordered card in a lazy grid and passes the item and the
 * same onOpen callback to CheckinMyRecordSurfaceContent.
 */
package top.solriza.yyp.features.checkin

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyGridItemScope.CheckinMyRecordGridItem(
    item: CheckinPersonalRecord,
    onOpen: (CheckinPersonalRecord) -> Unit
) {
    Surface(
        modifier = Modifier.heightIn(min = 112.dp),
        shape = RoundedCornerShape(10.dp),
        color = checkinSurface,
        border = BorderStroke(1.dp, checkinSubtleStroke)
    ) {
        CheckinMyRecordSurfaceContent(item, onOpen)
    }
}
