/*
 * Draws one entry of a playlist queue as a 68dp row, with a divider below it. The leading slot
 * shows the first matching case: a spinner while the item is being deleted, animated bars while it
 * plays, static bars while it is current but paused, or else its 1-based position. The row keeps
 * only one piece of state, whether its overflow menu is open. Play, open-source, delete, drag and
 * move actions all go back to the caller through callbacks, and the reorder handle appears only
 * while the caller sets reordering.
 */
package top.solriza.yyp.features.listening

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.MoreHoriz
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppColors
import top.solriza.yyp.core.ui.yypScaledText

@Composable
internal fun ListeningDetailQueueRow(
    modifier: Modifier = Modifier,
    playlistUuid: String?,
    item: ListeningPlaylistItem,
    index: Int,
    itemCount: Int,
    playback: ListeningPlaybackController,
    reordering: Boolean,
    dragging: Boolean,
    actionsEnabled: Boolean,
    deleting: Boolean,
    onPlay: () -> Unit,
    onOpenSource: () -> Unit,
    onDragStart: () -> Unit,
    onDrag: (Float) -> Unit,
    onDragEnd: () -> Unit,
    onDragCancel: () -> Unit,
    onMoveUp: () -> Boolean,
    onMoveDown: () -> Boolean,
    onDelete: () -> Unit
) {
    // The key is item.uuid, so the menu resets to closed when this row slot starts showing a
    // different item instead of keeping the previous item's open state.
    var sourceMenuExpanded by remember(item.uuid) { mutableStateOf(false) }
    // Both the playlist and the item id must match the playback controller, so the same item uuid
    // current in another playlist does not highlight this row.
    val isCurrent = playback.playlistUuid == playlistUuid && playback.currentItemId == item.uuid
    val title = item.displayTitle
    val subtitle = item.displaySourceLabel
    // A dragged row gets a rounded surface background to stand out over its neighbours.
    // Unavailable items are still drawn, but dimmed to 52% opacity.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .then(if (dragging) Modifier.clip(RoundedCornerShape(14.dp)).background(AppColors.surface) else Modifier)
            .alpha(if (item.isAvailable) 1f else 0.52f)
    ) {
        // Tapping plays the item only when it is available and reordering is off. The end padding
        // shrinks from 10dp to 2dp while reordering, when the handle occupies the trailing spot.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(68.dp)
                .clickable(enabled = item.isAvailable && !reordering, onClick = onPlay)
                .padding(start = 18.dp, end = if (reordering) 2.dp else 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Box(
                modifier = Modifier.width(28.dp),
                contentAlignment = Alignment.Center
            ) {
                // Deleting outranks playback state, so a current item being removed shows the
                // spinner. Example: with index 0, not current and not deleting, the slot shows
                // "1".
                when {
                    deleting -> CircularProgressIndicator(modifier = Modifier.size(17.dp), strokeWidth = 2.dp)
                    isCurrent && playback.isPlaying -> ListeningWaveformBars(listOf(7, 13, 18, 10, 15), 2.dp, 2.dp)
                    // A current item that is not playing shows two static brand-coloured bars.
                    isCurrent -> Row(horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.Top) {
                        Box(modifier = Modifier.width(3.dp).height(12.dp).clip(RoundedCornerShape(2.dp)).background(AppColors.brand))
                        Box(modifier = Modifier.width(3.dp).height(12.dp).clip(RoundedCornerShape(2.dp)).background(AppColors.brand))
                    }
                    else -> Text(
                        text = "${index + 1}",
                        color = AppColors.secondaryText,
                        fontSize = yypScaledText(14.sp),
                        textAlign = TextAlign.Center
                    )
                }
            }
            // The weight gives this column the remaining width, so long titles and labels
            // ellipsize instead of pushing the duration and menu button out of the row.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                Text(
                    text = title,
                    color = AppColors.primaryText,
                    fontSize = yypScaledText(17.sp),
                    fontWeight = if (isCurrent) FontWeight.Bold else FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Text(
                    text = subtitle,
                    color = AppColors.secondaryText,
                    fontSize = yypScaledText(13.sp),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // A blank duration label is left out entirely, and its width goes to the text column.
            if (item.durationLabel.isNotBlank()) {
                Text(
                    text = item.durationLabel,
                    color = AppColors.secondaryText,
                    fontSize = yypScaledText(13.sp)
                )
            }
            // The Box anchors the dropdown to the icon button. The button, and so the menu's
            // opening, depends on actionsEnabled.
            Box {
                IconButton(
                    onClick = { sourceMenuExpanded = true },
                    modifier = Modifier.size(42.dp),
                    enabled = actionsEnabled
                ) { Icon(Icons.Rounded.MoreHoriz, AppStrings.get(R.string.media_da79adeb8175), tint = AppColors.secondaryText) }
                // Each menu action closes the menu before calling its callback.
                DropdownMenu(expanded = sourceMenuExpanded, onDismissRequest = { sourceMenuExpanded = false }) {
                    DropdownMenuItem(
                        text = { Text(AppStrings.get(R.string.listening_open_source)) },
                        onClick = {
                            sourceMenuExpanded = false
                            onOpenSource()
                        }
                    )
                    DropdownMenuItem(
                        text = { Text(AppStrings.get(R.string.listening_remove_item)) },
                        onClick = {
                            sourceMenuExpanded = false
                            onDelete()
                        }
                    )
                }
            }
            // The handle is composed only in reordering mode. It takes both the drag callbacks and
            // the stepwise move callbacks, together with index and itemCount.
            if (reordering) ListeningReorderHandle(
                itemKey = item.uuid,
                itemTitle = title,
                index = index,
                itemCount = itemCount,
                enabled = actionsEnabled,
                dragging = dragging,
                onDragStart = onDragStart,
                onDrag = onDrag,
                onDragEnd = onDragEnd,
                onDragCancel = onDragCancel,
                onMoveUp = onMoveUp,
                onMoveDown = onMoveDown
            )
        }
        // The divider is drawn only between rows. For example, with itemCount 5, indices 0 to 3
        // get a divider and index 4 does not; with itemCount 1 no divider appears.
        if (index < itemCount - 1) {
            HorizontalDivider(
                modifier = Modifier.padding(start = 24.dp, end = 10.dp),
                thickness = 1.dp,
                color = AppColors.separator.copy(alpha = 0.75f)
            )
        }
    }
}
