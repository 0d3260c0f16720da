/*
 * Renders parts of a video episode detail screen. One composable shows a column with the title,
 * non-blank tags as chips, the summary and a short meta line, all taken from a VideoEpisodeDetail.
 * Another lays the detail's episodes out in a horizontal lazy row, and a third wraps VIP-required
 * content in a bordered, warning-colored card. The only shared state is the module-level shape;
 * data and callbacks all come in as arguments.
 */
package top.solriza.yyp.features.video

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.features.common.MediaListMetaChipItem
import top.solriza.yyp.features.common.MediaListMetaChipKind
import top.solriza.yyp.features.common.MediaListMetaLabels
import top.solriza.yyp.features.common.mediaListBrandText
import top.solriza.yyp.features.common.mediaListMutedText
import top.solriza.yyp.features.common.mediaListWarningBorder
import top.solriza.yyp.features.common.mediaListWarningWash

/**
 * Rounded shape with 10 dp corners, used as the VIP card's surface shape.
 */
private val VideoDetailShape = RoundedCornerShape(10.dp)

@Composable
internal fun VideoEpisodeInfoSection(detail: VideoEpisodeDetail) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = detail.displayTitle,
            color = mediaListBrandText,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall,
        )
        // Blank labels are dropped before the emptiness check, so a detail whose tags are all
        // blank shows no chip row at all.
        val tags = detail.tags.map { it.label }.filter { it.isNotBlank() }
        if (tags.isNotEmpty()) {
            MediaListMetaLabels(tags.map { MediaListMetaChipItem(it, MediaListMetaChipKind.Tag) })
        }
        if (detail.summary.isNotBlank()) {
            Text(
                text = detail.summary,
                color = mediaListMutedText,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // Collects up to two parts in a fixed order, duration first and then the audio-only label.
        // Both present gives "duration · label", either one alone shows just that part, and
        // neither hides the line.
        val meta =
            buildList {
                if (detail.durationLabel.isNotBlank()) {
                    add(detail.durationLabel)
                }
                if (detail.isAudioOnly) {
                    add(AppStrings.get(R.string.media_2c535edb02f5))
                }
            }
        if (meta.isNotEmpty()) {
            Text(
                text = meta.joinToString(" \u00b7 "),
                color = mediaListMutedText,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

@Composable
internal fun VideoEpisodeStrip(
    detail: VideoEpisodeDetail,
    currentUuid: String,
    onOpenEpisode: (VideoEpisodeGroupEpisode) -> Unit,
) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Built from the current episodes, currentUuid and callback when the row content runs,
        // then invoked per item with its index.
        val itemContent = VideoEpisodeStripItemsContent(detail.episodes, currentUuid, onOpenEpisode)
        items(
            count = detail.episodes.size,
            key = VideoEpisodeStripItemsKey({ _, episode -> episode.uuid }, detail.episodes),
            contentType = VideoEpisodeStripItemsContentType(detail.episodes),
        ) { index -> itemContent(this, index) }
    }
}

@Composable
internal fun VideoEpisodeNeedVipCard(onRequireVip: () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = VideoDetailShape,
        color = mediaListWarningWash,
        border = BorderStroke(1.dp, mediaListWarningBorder),
    ) {
        // Clicks are forwarded to onRequireVip through the content, since the Surface itself has
        // no click handler.
        VideoEpisodeNeedVipCardContent(onClick = onRequireVip)
    }
}
