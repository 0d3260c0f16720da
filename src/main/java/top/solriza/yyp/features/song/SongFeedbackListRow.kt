/*
 * Draws one entry of the feedback list as a column capped at 760 dp wide with 18 dp side padding,
 * holding the request card and then a 10 dp spacer unless the entry is last. The row takes its
 * index and the whole items holder because the spacer check compares the index against the list's
 * current last index.
 */
package top.solriza.yyp.features.song

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class SongFeedbackListRow(
    private val item: SongFeedbackRequestItem,
    private val onOpenProductPath: (String) -> Unit,
    private val index: Int,
    private val items: MutableState<List<SongFeedbackRequestItem>>,
) {
    @Composable
    operator fun invoke() {
        Column(
            verticalArrangement = Arrangement.spacedBy(0.dp),
            modifier = Modifier
                .widthIn(max = 760.dp)
                .fillMaxWidth()
                .padding(horizontal = 18.dp),
        ) {
            // Keyed on both inputs, so the same callback object is reused across recompositions
            // until the lambda or the item changes.
            val cardOnClick: () -> Unit = remember(onOpenProductPath, item) {
                SongFeedbackItemOpenAction(onOpenProductPath, item)
            }
            SongFeedbackRequestCard(
                item = item,
                onOpenDetail = cardOnClick,
            )
            // Gap below every card except the last one
            if (index < items.value.lastIndex) {
                // With three items, indices 0 and 1 get a spacer and index 2 does not.
                Spacer(modifier = Modifier.height(10.dp))
            }
        }
    }
}
