/*
 * Lays out a video episode's detail in one column, with a fixed player box on top and a lazily
 * scrolled list beneath it. The caller owns all state (playback controller, scroll state, active
 * and looping paragraph indices, active word) and all callbacks, and this function only passes
 * them down. The list always runs in this order: metadata items, subtitle items, then a trailing
 * spacer.
 */
package top.solriza.yyp.features.video

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyReadingSizeSettings
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.core.ui.YypWindowAdaptiveInfo
import top.solriza.yyp.core.ui.yypReadableWidth

// Single-column layout of a video episode's detail: the player section above a scrolling
// list of metadata and subtitle items.
@Composable
internal fun VideoEpisodeSingleColumnDetailContent(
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
    // The padding is resolved from an 18 dp base and reused for both the player box and the list
    // content, so their left and right edges line up.
    val horizontalPadding = adaptiveInfo.resolvedHorizontalPadding(18.dp)
    // yypReadableWidth caps the width at 760 dp for compact windows and 980 dp for every larger
    // size class.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .yypReadableWidth(
                adaptiveInfo,
                compactMaxWidth = 760.dp,
                mediumMaxWidth = 980.dp,
                expandedMaxWidth = 980.dp,
                largeMaxWidth = 980.dp,
            ),
    ) {
        // The player sits outside the LazyColumn, so it stays put while the list scrolls.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = horizontalPadding)
                .padding(
                    top = 14.dp,
                    bottom = 10.dp,
                ),
            contentAlignment = Alignment.TopStart,
        ) {
            VideoEpisodePlayerSection(
                detail = detail,
                playback = playback,
            )
        }
        // A Column measures its children in order, so fillMaxSize here takes only the height left
        // below the player box. listState comes from the caller, so whoever holds it shares this
        // list's scroll position.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(horizontal = horizontalPadding, vertical = 4.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // playback.errorMessage is passed to the metadata items, which come first in the list.
            videoEpisodeMetadataItems(
                detail = detail,
                currentUuid = currentUuid,
                errorMessage = playback.errorMessage,
                onRequireVip = onRequireVip,
                onOpenEpisode = onOpenEpisode,
            )
            // The paragraph indices and activeWordId are passed so the subtitle items can follow
            // playback. Taps go back to the caller through onPlayFromParagraph and onPlayWord.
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
            // Below the last subtitle item there are 28 dp of space: the 12 dp arrangement gap,
            // this 12 dp spacer, and the 4 dp bottom content padding.
            item { Spacer(modifier = Modifier.height(12.dp)) }
        }
    }
}
