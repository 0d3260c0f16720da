/*
 * Bundles one playable listening item's audio, artwork and subtitle paragraphs, and derives
 * display text from localized resources.
 */
package top.solriza.yyp.features.listening

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.features.audio.AudioSubtitleParagraph

data class ListeningResolvedTrack(
    val itemId: String,
    val title: String,
    val subtitle: String,
    val audioUrl: String,
    val artworkUrl: String,
    val durationHintMilliseconds: Long,
    val paragraphs: List<AudioSubtitleParagraph>,
    val overallTranslation: String = "",
    val subtitleResourceId: Int = 0
) {
    /**
     * Blank or whitespace-only titles fall back to a fixed localized string.
     */
    val displayTitle: String
        get() = title.ifBlank { AppStrings.get(R.string.media_cce667e3d90c) }

    /**
     * Zero means no resource, while any other id overrides the plain subtitle.
     */
    val displaySubtitle: String
        get() = if (subtitleResourceId != 0) AppStrings.get(subtitleResourceId) else subtitle
}
