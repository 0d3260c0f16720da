/*
 * Lays out a video episode's expanded detail view as two side-by-side panes: a fixed-width
 * scrolling column with the player and metadata, and a bordered panel holding the subtitle list.
 * All state and callbacks come from the caller and are passed straight down to the item builders.
 * Only the subtitle list uses the hoisted listState, so the two panes scroll on their own.
 */
package top.solriza.yyp.features.video

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyReadingSizeSettings
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.core.ui.yypReadableWidth
import top.solriza.yyp.core.ui.YypWindowAdaptiveInfo
import top.solriza.yyp.features.common.mediaListPanelBorder
import top.solriza.yyp.features.common.mediaListSurface

// Expanded detail content of a video episode, laid out as a row with the player and metadata list
// on the left and the subtitle list on the right.
@Composable
internal fun VideoEpisodeExpandedDetailContent(
    adaptiveInfo: YypWindowAdaptiveInfo,
    detail: VideoEpisodeDetail,
    playback: VideoEpisodePlaybackController,
    listState: LazyListState,
    currentUuid: String,
    displayStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
    readingSizeSettings: RubyReadingSizeSettings,
    preferences: VideoSubtitlePreferences,
    activeParagraphIndex: Int,
    loopParagraphIndex: Int,
    activeWordId: String,
    onRequireVip: () -> Unit,
    onOpenEpisode: (VideoEpisodeGroupEpisode) -> Unit,
    onPlayFromParagraph: (Int) -> Unit,
    onPlayWord: (VideoSubtitleWord) -> Unit,
) {
    // Left column takes 42% of the window width, kept between 420dp and 560dp.
    val columnWidth = (adaptiveInfo.maxWidth * 0.42f).coerceIn(420.dp, 560.dp)
    // The same 1,280dp cap is given for medium, expanded and large windows. The 16dp gap sits
    // between the two panes.
    Row(
        modifier = Modifier
            .fillMaxSize()
            .yypReadableWidth(
                adaptiveInfo,
                mediumMaxWidth = 1_280.dp,
                expandedMaxWidth = 1_280.dp,
                largeMaxWidth = 1_280.dp,
            )
            .padding(horizontal = adaptiveInfo.pageHorizontalPadding, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // For example, a maxWidth of 1,200dp gives 504dp for this column, while 900dp gives 378dp,
        // which is raised to 420dp. No state is passed here, so this column remembers its own
        // scroll position, separate from listState.
        LazyColumn(
            modifier = Modifier
                .width(columnWidth)
                .fillMaxHeight(),
            contentPadding = PaddingValues(top = 6.dp, bottom = 18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item {
                // The player is the first item, so it scrolls away with the metadata rather than
                // staying pinned.
                VideoEpisodePlayerSection(detail, playback)
            }
            // The playback error message is read here and passed on, so playback errors appear
            // among the metadata items in this column.
            videoEpisodeMetadataItems(
                detail = detail,
                currentUuid = currentUuid,
                errorMessage = playback.errorMessage,
                onRequireVip = onRequireVip,
                onOpenEpisode = onOpenEpisode,
            )
        }

        // weight(1f) gives this panel all the row width left after the fixed column and the 16dp
        // gap.
        Surface(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            shape = RoundedCornerShape(12.dp),
            color = mediaListSurface,
            shadowElevation = 0.dp,
            border = BorderStroke(1.dp, mediaListPanelBorder),
        ) {
            // Because listState is hoisted, code that holds it can read or change this list's
            // scroll position.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(14.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The active and loop paragraph indices and the active word id are forwarded
                // unchanged, along with the play callbacks.
                videoEpisodeSubtitleItems(
                    detail = detail,
                    displayStyle = displayStyle,
                    pinyinScheme = pinyinScheme,
                    readingSizeSettings = readingSizeSettings,
                    preferences = preferences,
                    activeParagraphIndex = activeParagraphIndex,
                    loopParagraphIndex = loopParagraphIndex,
                    activeWordId = activeWordId,
                    onPlayFromParagraph = onPlayFromParagraph,
                    onPlayWord = onPlayWord,
                )
                item {
                    // After the last subtitle come the 12dp item spacing, this 24dp spacer and the
                    // 14dp content padding, which leaves 50dp below it.
                    Spacer(Modifier.height(24.dp))
                }
            }
        }
    }
}
