/*
 * Shows a fixed-height playback control slot that replaces the caller's normal controls with a
 * pill-shaped status chip whenever a non-blank status label is passed. Both the slot and the chip
 * use the same 32dp height constant, so switching between the two states does not shift the
 * surrounding layout. The chip's button only calls the stop callback. Clearing the label so the
 * normal controls return is left to the caller.
 */
package top.solriza.yyp.features.common

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** 播放控制槽位（状态行或其它控制行）的固定高度。 */
private val MediaPlayerPlaybackControlSlotHeight = 32.dp

/**
 * Only one of the two is composed at a time: the caller's content is not composed at all while a
 * status label is shown.
 */
@Composable
internal fun MediaPlayerPlaybackControlSlot(
    statusLabel: String,
    onStopStatus: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // The fixed height keeps the slot the same size whether it holds the chip or the normal
    // content.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(MediaPlayerPlaybackControlSlotHeight),
        contentAlignment = Alignment.CenterStart,
    ) {
        // A blank label such as "" or "  " counts as no status, so the slot falls back to content.
        if (statusLabel.isNotBlank()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                MediaPlayerLoopStatusChip(
                    label = statusLabel,
                    onStop = onStopStatus,
                )
            }
        } else {
            content()
        }
    }
}

@Composable
internal fun MediaPlayerLoopStatusChip(
    label: String,
    onStop: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A 999dp corner radius is far larger than half the chip's height, so both ends come out fully
    // rounded.
    Surface(
        modifier = modifier.heightIn(min = MediaPlayerPlaybackControlSlotHeight),
        shape = RoundedCornerShape(999.dp),
        color = mediaListPrimaryWash,
        border = BorderStroke(1.dp, mediaListPanelBorder.copy(alpha = 0.72f)),
    ) {
        // Start padding is 12dp but end padding only 4dp, because the button inside adds its own
        // 10dp horizontal padding.
        Row(
            modifier = Modifier
                .heightIn(min = MediaPlayerPlaybackControlSlotHeight)
                .padding(start = 12.dp, top = 0.dp, end = 4.dp, bottom = 0.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = label,
                style = MaterialTheme.typography.labelMedium,
                color = mediaListBrandText,
                fontWeight = FontWeight.SemiBold,
            )
            // The 28dp minimum height lets the button fit inside the 32dp chip.
            TextButton(
                onClick = onStop,
                modifier = Modifier.defaultMinSize(minHeight = 28.dp),
                contentPadding = PaddingValues(horizontal = 10.dp, vertical = 0.dp),
            ) {
                // The text means "cancel", and tapping it only invokes onStop.
                Text("取消")
            }
        }
    }
}
