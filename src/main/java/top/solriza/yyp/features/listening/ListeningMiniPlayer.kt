/*
 * Draws the compact player bar for a playlist that plays through a ListeningPlaybackController.
 * Playback values are read from the controller on each recomposition: the current track, position,
 * duration, and the playing and preparing flags. Every control writes back through the controller:
 * the slider seeks, and previous, play/pause and next go through remembered action objects. The
 * rolling subtitle reads its display style, pinyin scheme and line visibility from
 * AudioContentSettingsStore. It scrolls to the line from activeParagraphIndex, the same function
 * the full player uses. Tapping the subtitle or the title area calls onOpenPlayer, and the only
 * state the bar keeps is the slider's drag position.
 */
package top.solriza.yyp.features.listening

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppColors
import top.solriza.yyp.core.ui.yypScaledText
import top.solriza.yyp.features.audio.AudioContentSettingsStore
import top.solriza.yyp.features.audio.AudioSubtitleCapabilities

/**
 * The bar under the listening pages while a playlist plays: the current line rolling by, a thin
 * progress slider, the title (tap to open the full player), previous, play/pause and next.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ListeningMiniPlayer(
    playback: ListeningPlaybackController,
    onOpenPlayer: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // There is one store per Context, remembered so it is not rebuilt on each recomposition.
    val settingsStore = remember(context) { AudioContentSettingsStore(context) }
    val track = playback.currentTrack
    // Without a resolved track the list is empty, which hides the rolling subtitle and leaves
    // activeIndex at -1.
    val paragraphs = track?.paragraphs.orEmpty()
    // Read when the bar (re)appears, so it follows what the full player's subtitle sheet saved.
    val rollingContent = remember(settingsStore, paragraphs) {
        RollingSubtitleItemContent(
            items = paragraphs,
            displayStyle = settingsStore.loadRubyDisplayStyle(),
            pinyinScheme = settingsStore.loadPinyinScheme(),
            visibility = settingsStore.loadSubtitlePreferences(ListeningSubtitlePreferencesScope)
                .visibility(AudioSubtitleCapabilities.Defaults),
        )
    }
    // Recomputed on every position change. For timed lines starting at 0, 2000 and 5000 ms, a
    // position of 3000 ms gives 1.
    val activeIndex = activeParagraphIndex(paragraphs, playback.positionMilliseconds)
    val rollingState = rememberLazyListState()
    // Keyed on the paragraphs as well as the index, so a new track with the same active index
    // still scrolls. A change of either key cancels an unfinished scroll and starts a new one. An
    // index of -1, before the first timed line, leaves the list where it is.
    LaunchedEffect(paragraphs, activeIndex) {
        if (activeIndex >= 0) rollingState.animateScrollToItem(activeIndex)
    }
    // While the thumb is held the slider shows the finger's position; the seek happens on release.
    var dragPosition by remember { mutableStateOf<Float?>(null) }
    // Clamped to at least 1 ms so the slider range is never empty. An unknown duration of 0 gives
    // the range 0f..1f, and the position is clamped into it.
    val duration = playback.durationMilliseconds.coerceAtLeast(1L).toFloat()

    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(topStart = 18.dp, topEnd = 18.dp),
        color = AppColors.surface,
        shadowElevation = 10.dp,
    ) {
        Column(modifier = Modifier.padding(start = 16.dp, end = 8.dp, top = 10.dp, bottom = 6.dp)) {
            if (paragraphs.isNotEmpty()) {
                // The line under the playing position rolls into view; a spacer after the last
                // line lets it reach the top too.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp)
                        .padding(end = 8.dp)
                        .clickable(onClick = onOpenPlayer),
                    state = rollingState,
                    userScrollEnabled = false,
                ) {
                    // The index in each key keeps the keys distinct even if two paragraphs share
                    // an id, which a lazy list would otherwise reject.
                    items(
                        count = paragraphs.size,
                        key = RollingSubtitleKey({ index, paragraph -> "$index:${paragraph.id}" }, paragraphs),
                        contentType = RollingSubtitleContentType(paragraphs),
                    ) { index -> rollingContent(this, index) }
                    item(content = listeningSpacerItem)
                }
            }
            // coerceIn keeps the thumb inside 0..duration even when the reported position runs
            // past the duration. On release, toLong drops any fraction of a millisecond, and a
            // release with no drag value does not seek.
            Slider(
                value = (dragPosition ?: playback.positionMilliseconds.toFloat()).coerceIn(0f, duration),
                onValueChange = { dragPosition = it },
                onValueChangeFinished = {
                    dragPosition?.let { playback.seekTo(it.toLong()) }
                    dragPosition = null
                },
                valueRange = 0f..duration,
                modifier = Modifier.fillMaxWidth().height(20.dp).padding(end = 8.dp),
                colors = SliderDefaults.colors(
                    activeTrackColor = AppColors.brand,
                    inactiveTrackColor = AppColors.brand.copy(alpha = 0.18f),
                ),
                thumb = dotSliderThumb,
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(
                    modifier = Modifier.weight(1f).clickable(onClick = onOpenPlayer),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    // Uses the queue item's title when there is no resolved track, and an empty
                    // string when neither exists.
                    Text(
                        text = track?.displayTitle ?: playback.currentItem?.displayTitle.orEmpty(),
                        color = AppColors.primaryText,
                        fontSize = yypScaledText(15.sp),
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // A blank track subtitle counts as missing, so the playlist title fills the
                    // second line instead.
                    Text(
                        text = track?.displaySubtitle?.ifBlank { null } ?: playback.playlistTitle,
                        color = AppColors.secondaryText,
                        fontSize = yypScaledText(12.sp),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // Each action is remembered per controller, so the button keeps one click handler
                // across recompositions.
                IconButton(onClick = remember(playback) { PreviousAction(playback) }, content = skipPreviousIcon)
                // Disabled while the controller is preparing, so play/pause cannot be toggled
                // until that flag clears.
                IconButton(
                    onClick = remember(playback) { TogglePlayPauseAction(playback) },
                    enabled = !playback.isPreparing,
                ) {
                    if (playback.isPlaying) {
                        Icon(Icons.Rounded.Pause, contentDescription = AppStrings.get(R.string.media_130448bce675), tint = AppColors.brand)
                    } else {
                        Icon(Icons.Rounded.PlayArrow, contentDescription = AppStrings.get(R.string.media_a661761ba755), tint = AppColors.brand)
                    }
                }
                IconButton(onClick = remember(playback) { NextAction(playback) }, content = skipNextIcon)
            }
        }
    }
}
