/*
 * Draws one fixed-size episode card for a lazy strip, called with the item scope and a position in
 * items. It looks up the episode at that position and compares its uuid with currentUuid. That
 * comparison sets the colors and font weight, and it keeps the current card from reopening itself.
 * The second text line chooses between an access-free label, the duration and a VIP-dependent
 * fallback.
 */
package top.solriza.yyp.features.video

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.features.common.mediaListBrandText
import top.solriza.yyp.features.common.mediaListMutedText
import top.solriza.yyp.features.common.mediaListPanelBorder
import top.solriza.yyp.features.common.mediaListPrimaryBlue
import top.solriza.yyp.features.common.mediaListPrimaryWash

/** Renders one episode card of the strip; the current episode is highlighted and not clickable-through. */
internal class VideoEpisodeStripItemsContent(
    private val items: List<VideoEpisodeGroupEpisode>,
    private val currentUuid: String?,
    private val onOpenEpisode: (VideoEpisodeGroupEpisode) -> Unit
) {
    /**
     * The lazy list calls this once per visible index. The index must lie within items, or the
     * lookup below throws IndexOutOfBoundsException.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val episode = items[index]
        // This one flag drives every color and weight choice below and the click guard.
        val isCurrent = episode.uuid == currentUuid
        // The fixed 142 by 50 dp size keeps all cards uniform in the strip. A tap on the current
        // card is still consumed but does nothing.
        Surface(
            modifier = Modifier
                .width(142.dp)
                .height(50.dp)
                .clickable { if (!isCurrent) onOpenEpisode(episode) },
            shape = RoundedCornerShape(9.dp),
            color = if (isCurrent) mediaListPrimaryBlue else mediaListPrimaryWash,
            border = BorderStroke(1.dp, if (isCurrent) mediaListPrimaryBlue else mediaListPanelBorder)
        ) {
            Column(
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The position is passed along so displayTitle can build a title from it. The
                // title is clipped to one ellipsized line.
                Text(
                    text = episode.displayTitle(index),
                    color = if (isCurrent) Color.White else mediaListBrandText,
                    fontWeight = if (isCurrent) FontWeight.SemiBold else FontWeight.Normal,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelMedium
                )
                // The label is chosen in priority order: the access-free label wins, then the
                // duration, then a fallback.
                Text(
                    text = if (episode.isAccessFree) {
                        AppStrings.get(R.string.media_aa571eee0047)
                    } else {
                        // Only a blank durationLabel reaches the fallback. For example, with
                        // isAccessFree false, durationLabel "" and needVip true, the first of the
                        // two strings is shown.
                        episode.durationLabel.ifBlank {
                            if (episode.needVip) AppStrings.get(R.string.media_ed6b21268848) else AppStrings.get(R.string.media_fa4e33b69853)
                        }
                    },
                    color = if (isCurrent) Color.White.copy(alpha = 0.82f) else mediaListMutedText,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
}
