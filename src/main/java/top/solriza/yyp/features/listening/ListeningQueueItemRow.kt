/*
 * Draws one queue entry as a full-width rounded row, highlighted when its uuid matches the
 * controller's current item. Tapping it plays that item and then runs the dismiss callback.
 */
package top.solriza.yyp.features.listening

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.ListeningQueueItemRow(
    items: List<ListeningPlaylistItem>,
    index: Int,
    playback: ListeningPlaybackController,
    onDismiss: () -> Unit,
) {
    // Reads the list by position, so index must be within the bounds of items.
    val item = items[index]
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(if (item.uuid == playback.currentItemId) MaterialTheme.colorScheme.secondaryContainer else Color.Transparent)
            .clickable(onClick = remember(playback, item, onDismiss) { PlayItemAndDismiss(playback, item, onDismiss) })
            .padding(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // With weight(1f), the title takes the leftover width and is cut to one line with an
        // ellipsis, while the variant label keeps its natural size.
        Text(text = item.displayTitle, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(text = item.trackVariant.label, style = MaterialTheme.typography.labelSmall)
    }
}
