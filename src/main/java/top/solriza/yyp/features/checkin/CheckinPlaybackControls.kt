/*
 * Renders the check-in playback panel: a progress row with clock labels and a tap-to-seek
 * scrubber, an optional error line, and a wrapping row of pill buttons for original, slow,
 * word-sequence and, in some cases, video playback. All playback state comes in from the caller as
 * plain values, and taps go back out through the callbacks. The only things remembered here are
 * the seek lambdas. The scrubber reports a 0..1 fraction, which CheckinProgressRow converts to
 * milliseconds before calling onSeek. sentenceTitle and the inline icon choices build button
 * labels from whichever source is current, and formatClock and playbackProgress turn millisecond
 * values into text and a clamped fraction.
 */
package top.solriza.yyp.features.checkin

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.VolumeUp
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.SlowMotionVideo
import androidx.compose.material.icons.rounded.Stop
import androidx.compose.material.icons.rounded.Subtitles
import androidx.compose.material.icons.rounded.VideoLibrary
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.LocalYypUiMetrics

@Composable
fun CheckinPlaybackControls(
    detail: CheckinDetail,
    playbackSource: CheckinPlaybackSource,
    isPlaying: Boolean,
    isPaused: Boolean,
    isPreparing: Boolean,
    isWordSequencePlaying: Boolean,
    positionMilliseconds: Long,
    durationMilliseconds: Long,
    errorMessage: String,
    isEnabled: Boolean,
    allowsRecordingProgress: Boolean,
    onOriginalTap: () -> Unit,
    onSlowTap: () -> Unit,
    onWordSequenceTap: () -> Unit,
    onVideoTap: () -> Unit,
    onSeek: (Long) -> Unit
) {
    val usesLargeTextLayout = LocalYypUiMetrics.current.usesLargeTextLayout
    // The Word source never gets a seekable bar. Recording gets one only when
    // allowsRecordingProgress is true. Original and Slow always qualify.
    val showsProgress = playbackSource == CheckinPlaybackSource.Original ||
        playbackSource == CheckinPlaybackSource.Slow ||
        (allowsRecordingProgress && playbackSource == CheckinPlaybackSource.Recording)

    Column(
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Seeking also requires a positive duration, so a bar with unknown or zero length is drawn
        // but ignores taps.
        CheckinProgressRow(
            positionMilliseconds = positionMilliseconds,
            durationMilliseconds = durationMilliseconds,
            enabled = isEnabled && durationMilliseconds > 0 && showsProgress,
            onSeek = onSeek
        )

        // A whitespace-only message counts as blank, so no error line is shown for it.
        if (errorMessage.isNotBlank()) {
            Text(
                text = errorMessage,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall
            )
        }

        // With large text, at most two buttons share a row and wrapped rows are 8dp apart.
        // Otherwise up to four fit on one row with no vertical gap. Each button uses weight(1f),
        // so buttons on a row split its width equally.
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(if (usesLargeTextLayout) 8.dp else 0.dp),
            maxItemsInEachRow = if (usesLargeTextLayout) 2 else 4
        ) {
            PlaybackButton(
                title = sentenceTitle(
                    AppStrings.get(R.string.media_7c300d0b57d8),
                    CheckinPlaybackSource.Original,
                    detail.sound,
                    playbackSource,
                    isPlaying,
                    isPaused,
                    isPreparing
                ),
                icon = if (playbackSource == CheckinPlaybackSource.Original && isPlaying) {
                    Icons.Rounded.Pause
                } else {
                    Icons.AutoMirrored.Rounded.VolumeUp
                },
                active = playbackSource == CheckinPlaybackSource.Original,
                largeTextLayout = usesLargeTextLayout,
                modifier = Modifier.weight(1f),
                enabled = isEnabled,
                muted = detail.sound.isBlank() || !isEnabled,
                onClick = onOriginalTap
            )
            PlaybackButton(
                title = sentenceTitle(
                    AppStrings.get(R.string.media_389318f46ea1),
                    CheckinPlaybackSource.Slow,
                    detail.slowSound,
                    playbackSource,
                    isPlaying,
                    isPaused,
                    isPreparing
                ),
                icon = if (playbackSource == CheckinPlaybackSource.Slow && isPlaying) {
                    Icons.Rounded.Pause
                } else {
                    Icons.Rounded.SlowMotionVideo
                },
                active = playbackSource == CheckinPlaybackSource.Slow,
                largeTextLayout = usesLargeTextLayout,
                modifier = Modifier.weight(1f),
                enabled = isEnabled,
                muted = detail.slowSound.isBlank() || !isEnabled,
                onClick = onSlowTap
            )
            // The label and icon follow isWordSequencePlaying, while the highlight follows
            // playbackSource being Word, so the two can differ.
            PlaybackButton(
                title = AppStrings.get(if (isWordSequencePlaying) R.string.media_a17f70a8d3d6 else R.string.media_7044379876b9),
                icon = if (isWordSequencePlaying) Icons.Rounded.Stop else Icons.Rounded.Subtitles,
                active = playbackSource == CheckinPlaybackSource.Word,
                largeTextLayout = usesLargeTextLayout,
                modifier = Modifier.weight(1f),
                enabled = isEnabled,
                muted = !isEnabled,
                onClick = onWordSequenceTap
            )
            // The video button is shown only outside recording-progress mode and when an episode
            // id exists. The row therefore holds three or four buttons.
            if (!allowsRecordingProgress && detail.mediaEpisodeUuid.isNotBlank()) {
                PlaybackButton(
                    title = AppStrings.get(R.string.media_ecae3efee100),
                    icon = Icons.Rounded.VideoLibrary,
                    active = false,
                    largeTextLayout = usesLargeTextLayout,
                    modifier = Modifier.weight(1f),
                    enabled = isEnabled,
                    muted = !isEnabled,
                    onClick = onVideoTap
                )
            }
        }
    }
}

@Composable
private fun PlaybackButton(
    title: String,
    icon: ImageVector,
    active: Boolean,
    largeTextLayout: Boolean,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    muted: Boolean = false,
    onClick: () -> Unit
) {
    // The brand highlight needs both flags. A disabled but active button falls back to the muted
    // or normal colours.
    val isActive = active && enabled
    val containerColor = when {
        isActive -> checkinBrand
        muted -> checkinMutedButtonSurface
        else -> checkinPlaybackButtonSurface
    }
    val contentColor = when {
        isActive -> Color.White
        muted -> checkinTertiaryText
        else -> checkinPrimaryText
    }

    // The disabled colours are set equal to the enabled ones, so Material's default disabled
    // greying never applies. The muted colours carry that look instead.
    Button(
        onClick = onClick,
        modifier = modifier.height(if (largeTextLayout) 48.dp else 38.dp),
        enabled = enabled,
        shape = RoundedCornerShape(50),
        colors = ButtonDefaults.buttonColors(
            containerColor = containerColor,
            contentColor = contentColor,
            disabledContainerColor = containerColor,
            disabledContentColor = contentColor
        ),
        border = if (isActive) null else BorderStroke(1.dp, checkinSubtleStroke),
        contentPadding = PaddingValues(horizontal = 6.dp, vertical = 0.dp)
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(4.dp))
        Text(
            text = title,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            fontWeight = FontWeight.SemiBold
        )
    }
}

@Composable
private fun CheckinProgressRow(
    positionMilliseconds: Long,
    durationMilliseconds: Long,
    enabled: Boolean,
    onSeek: (Long) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text(
            text = formatClock(positionMilliseconds),
            color = checkinSecondaryText,
            style = MaterialTheme.typography.bodySmall
        )
        // The lambda is re-created when onSeek or the duration changes, so a seek always uses the
        // current length. For example, a fraction of 0.25 with a duration of 180000 ms seeks to
        // 45000. The duration is floored at 1 ms before multiplying.
        CheckinScrubber(
            progress = playbackProgress(positionMilliseconds, durationMilliseconds),
            enabled = enabled,
            onSeek = remember(onSeek, durationMilliseconds) {
                { fraction: Float -> onSeek((fraction * durationMilliseconds.coerceAtLeast(1L)).roundToInt().toLong()) }
            },
            modifier = Modifier.weight(1f)
        )
        Text(
            text = formatClock(durationMilliseconds),
            color = checkinSecondaryText,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

@Composable
private fun CheckinScrubber(
    progress: Float,
    enabled: Boolean,
    onSeek: (Float) -> Unit,
    modifier: Modifier = Modifier
) {
    // The gesture block below restarts only when enabled changes. Reading onSeek through this
    // state lets it call the newest callback without restarting tap detection.
    val currentOnSeek = rememberUpdatedState(onSeek)
    BoxWithConstraints(
        modifier = modifier
            .height(24.dp)
            .pointerInput(enabled) {
                // When disabled, the block exits without detecting anything. Because the block is
                // keyed on enabled, turning it back on restarts detection.
                if (!enabled) return@pointerInput
                detectTapGestures { offset ->
                    currentOnSeek.value((offset.x / size.width).coerceIn(0f, 1f))
                }
            },
        contentAlignment = Alignment.CenterStart
    ) {
        // Out-of-range progress is clamped before it drives both the fill width and the thumb
        // padding.
        val safeProgress = progress.coerceIn(0f, 1f)
        val thumbSize = 16.dp
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(4.dp)
                .clip(RoundedCornerShape(50))
                .background(checkinTrack)
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth(safeProgress)
                    .height(4.dp)
                    .background(if (enabled) checkinBrand.copy(alpha = 0.7f) else checkinSeparator)
            )
        }
        val density = LocalDensity.current
        // The thumb can travel over the track width minus its own size.
        val maxOffset = with(density) {
            (maxWidth - thumbSize).toPx().coerceAtLeast(0f).toDp()
        }
        // The thumb is placed with start padding equal to maxOffset times the progress. For
        // example, a 200dp box gives maxOffset 184dp, so progress 0.5 puts the thumb 92dp in.
        Box(
            modifier = Modifier
                .padding(start = maxOffset * safeProgress)
                .size(thumbSize)
                .clip(CircleShape)
                .background(if (enabled) checkinSurface else checkinDisabledSurface)
        )
    }
}

/**
 * A blank audio string returns a fixed string no matter what the playback state is. Otherwise, the
 * state-specific labels apply only when this button's source is the current one. Preparing wins
 * over playing, and playing wins over paused. In every other case the default title is returned.
 */
private fun sentenceTitle(
    defaultTitle: String,
    source: CheckinPlaybackSource,
    audio: String,
    playbackSource: CheckinPlaybackSource,
    isPlaying: Boolean,
    isPaused: Boolean,
    isPreparing: Boolean
): String {
    if (audio.isBlank()) return AppStrings.get(R.string.media_5dbd015496af)
    return when {
        playbackSource == source && isPreparing -> AppStrings.get(R.string.media_3363f3729bf0)
        playbackSource == source && isPlaying -> AppStrings.get(R.string.media_130448bce675)
        playbackSource == source && isPaused -> AppStrings.get(R.string.media_1fc1afc5c55e)
        else -> defaultTitle
    }
}

fun formatClock(milliseconds: Long): String {
    // Negative values are treated as 0, and integer division drops partial seconds. For example,
    // 61999 ms becomes 61 s and shows as "01:01". Minutes do not roll into hours, so 3600000 ms
    // shows as "60:00".
    val totalSeconds = (milliseconds.coerceAtLeast(0L) / 1000L).toInt()
    val minutes = totalSeconds / 60
    val seconds = totalSeconds % 60
    return "%02d:%02d".format(minutes, seconds)
}

private fun playbackProgress(positionMilliseconds: Long, durationMilliseconds: Long): Float {
    // A zero or negative duration returns 0 instead of dividing. Otherwise the ratio is clamped,
    // so a position of 90000 in a 60000 ms track gives 1.
    if (durationMilliseconds <= 0L) return 0f
    return (positionMilliseconds.toDouble() / durationMilliseconds.toDouble()).toFloat().coerceIn(0f, 1f)
}
