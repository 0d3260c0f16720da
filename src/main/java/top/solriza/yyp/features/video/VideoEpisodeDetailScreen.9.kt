/*
 * Adds the episode screen's lazy-list rows as two LazyListScope extensions, so the caller decides
 * where each block goes. The metadata block always has the info section first, then the episode
 * strip, VIP card and error card, each only when its condition holds. The subtitle block adds one
 * card per paragraph, or a single state panel when there are no paragraphs.
 */
package top.solriza.yyp.features.video

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyReadingSizeSettings
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle

// Builds the lazy list items for the episode metadata and the subtitle paragraphs.

internal fun LazyListScope.videoEpisodeMetadataItems(
    detail: VideoEpisodeDetail,
    currentUuid: String,
    errorMessage: String,
    onRequireVip: () -> Unit,
    onOpenEpisode: (VideoEpisodeGroupEpisode) -> Unit
) {
    item { VideoEpisodeInfoSection(detail) }
    // The strip appears only with two or more episodes; a single episode adds no row.
    if (detail.episodes.size > 1) item { VideoEpisodeStrip(detail, currentUuid, onOpenEpisode) }
    if (detail.needVip) item { VideoEpisodeNeedVipCard(onRequireVip) }
    // An empty or whitespace-only message adds no card.
    if (errorMessage.isNotBlank()) item { VideoEpisodePlaybackErrorCard(errorMessage) }
}

internal fun LazyListScope.videoEpisodeSubtitleItems(
    detail: VideoEpisodeDetail,
    displayStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
    readingSizeSettings: RubyReadingSizeSettings,
    preferences: VideoSubtitlePreferences,
    activeParagraphIndex: Int,
    loopParagraphIndex: Int,
    activeWordId: String,
    onPlayFromParagraph: (Int) -> Unit,
    onPlayWord: (VideoSubtitleWord) -> Unit
) {
    // The early return stops any paragraph rows being added. The panel's text is one of two
    // strings, chosen by needVip.
    if (detail.article.isEmpty()) {
        item { VideoEpisodeDetailStatePanel(AppStrings.get(if (detail.needVip) R.string.media_56a12e0c0780 else R.string.media_39f226ac1cb1)) }
        return
    }
    // Keying by paragraph id ties each card's state to its paragraph, so ids must be unique,
    // because Compose rejects duplicate keys. showPlayButton sends onPlayFromParagraph to exactly
    // one target: true wires the sentence play button and leaves paragraph clicks null, and false
    // does the reverse.
    itemsIndexed(detail.article, key = { _, paragraph -> paragraph.id }) { index, paragraph ->
        VideoSubtitleParagraphCard(
            paragraph = paragraph,
            index = index,
            active = index == activeParagraphIndex,
            displayStyle = displayStyle,
            pinyinScheme = pinyinScheme,
            readingSizeSettings = readingSizeSettings,
            visibility = preferences.visibility(detail.subtitleCapabilities),
            onParagraphClick = if (preferences.showPlayButton) null else onPlayFromParagraph,
            activeSentencePlay = loopParagraphIndex == index,
            activeWordId = activeWordId,
            onSentencePlayClick = if (preferences.showPlayButton) onPlayFromParagraph else null,
            onWordClick = onPlayWord
        )
    }
}
