/*
 * Draws a media progress row: elapsed time on the left, a compact slider in the middle and total
 * duration on the right. Incoming position and duration are clamped into a range the slider can
 * accept. While the user drags, a local value remembered per scrubKey replaces the incoming
 * position in both the slider and the left label. Only when the gesture ends is the chosen
 * millisecond value passed to onSeek, so callers get one seek per drag rather than one per
 * movement.
 */
package top.solriza.yyp.features.common

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import top.solriza.yyp.core.ui.AppColors

/**
 * 播放器进度条的共享渲染。
 * - 拖动过程中用本地覆盖值，松手才提交。
 * - 滑块紧凑到 32dp 高度，两端时间用等宽字体排版，时间列宽度一致。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MediaPlayerProgressRow(
    positionMilliseconds: Long,
    durationMilliseconds: Long,
    enabled: Boolean,
    scrubKey: Any?,
    onSeek: (Long) -> Unit,
    modifier: Modifier = Modifier,
    activeTrackColor: Color = MediaPlayerProgressBlue,
    timeTextColor: Color = MediaListMutedText,
) {
    // Flooring at 1 keeps the slider range from collapsing to 0f..0f. For example, a duration of 0
    // gives a range of 0f..1f.
    val safeDuration = durationMilliseconds.coerceAtLeast(1L)
    // Keying both states on scrubKey throws away any drag in progress when the key changes. While
    // the key stays the same, the drag value survives recompositions caused by position updates.
    val isDraggingPosition = remember(scrubKey) { mutableStateOf(false) }
    val dragPositionMilliseconds = remember(scrubKey) { mutableFloatStateOf(0f) }
    val maxSeekPosition = safeDuration.toFloat()
    // A position past the end is pulled back to the end. For example, 5000 ms against a 3000 ms
    // duration shows 3000.
    val actualPositionMilliseconds = positionMilliseconds.coerceIn(0L, safeDuration).toFloat()
    // While dragging, playback updates are ignored so the thumb stays under the finger instead of
    // jumping back to the playing position.
    val displayPositionMilliseconds =
        if (isDraggingPosition.value) dragPositionMilliseconds.floatValue else actualPositionMilliseconds
    // This checks the raw duration, not safeDuration, so an unknown or zero length disables
    // seeking even though the slider still gets a valid range.
    val progressEnabled = enabled && durationMilliseconds > 0

    val sliderColors =
        SliderDefaults.colors(
            thumbColor = Color.White,
            activeTrackColor = activeTrackColor,
            inactiveTrackColor = MediaPlayerProgressInactiveTrack,
            disabledThumbColor = Color.White,
            disabledActiveTrackColor = MediaPlayerProgressDisabledTrack,
            disabledInactiveTrackColor = MediaPlayerProgressDisabledTrack,
        )

    // Lowering the minimum interactive size to 40dp trims the slider's touch padding so the row
    // stays compact.
    CompositionLocalProvider(LocalMinimumInteractiveComponentSize provides 40.dp) {
        Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            MediaPlayerProgressTimeLabel(
                milliseconds = displayPositionMilliseconds.toLong(),
                textAlign = TextAlign.Start,
                color = timeTextColor,
            )
            // At the end of a gesture, the drag flag is cleared before onSeek runs, and the target
            // is clamped and truncated to whole milliseconds. Until the caller reports the new
            // position, the thumb shows the old actual position.
            Slider(
                value = displayPositionMilliseconds.coerceIn(0f, maxSeekPosition),
                onValueChange = { seekPosition ->
                    if (!isDraggingPosition.value) {
                        // The first change of a gesture switches to the local value, starting from
                        // the current position. The line after the if block then overwrites it
                        // with the slider's value.
                        dragPositionMilliseconds.floatValue = actualPositionMilliseconds
                        isDraggingPosition.value = true
                    }
                    dragPositionMilliseconds.floatValue = seekPosition.coerceIn(0f, maxSeekPosition)
                },
                modifier = Modifier
                    .weight(1f)
                    .height(32.dp),
                enabled = progressEnabled,
                valueRange = 0f..maxSeekPosition,
                onValueChangeFinished = {
                    val targetMilliseconds = dragPositionMilliseconds.floatValue.coerceIn(0f, maxSeekPosition).toLong()
                    isDraggingPosition.value = false
                    onSeek(targetMilliseconds)
                },
                colors = sliderColors,
                thumb = {
                    // 白色圆形滑块，带一圈半透明描边
                    Box(
                        modifier = Modifier
                            .size(14.dp)
                            .border(1.dp, MediaPlayerProgressThumbBorder, CircleShape)
                            .background(Color.White, CircleShape),
                    )
                },
                track = { sliderState ->
                    SliderDefaults.Track(
                        sliderState = sliderState,
                        modifier = Modifier.height(4.dp),
                        enabled = progressEnabled,
                        colors = sliderColors,
                        drawStopIndicator = null,
                        thumbTrackGapSize = 0.dp,
                        trackInsideCornerSize = 0.dp,
                    )
                },
            )
            // Shows the raw duration clamped at zero rather than safeDuration, so an empty
            // duration reads 00:00 instead of one millisecond.
            MediaPlayerProgressTimeLabel(
                milliseconds = durationMilliseconds.coerceAtLeast(0L),
                textAlign = TextAlign.End,
                color = timeTextColor,
            )
        }
    }
}

@Composable
private fun MediaPlayerProgressTimeLabel(
    milliseconds: Long,
    textAlign: TextAlign,
    color: Color,
) {
    // Fixing min and max at 42dp, together with the monospace font, keeps both labels the same
    // width, so the slider does not shift as the digits change.
    Text(
        text = mediaPlayerProgressClock(milliseconds),
        modifier = Modifier.widthIn(min = 42.dp, max = 42.dp),
        style = MaterialTheme.typography.labelMedium,
        color = color,
        fontFamily = FontFamily.Monospace,
        textAlign = textAlign,
        maxLines = 1,
    )
}

private fun mediaPlayerProgressClock(milliseconds: Long): String {
    // Negative input counts as zero, and integer division drops the milliseconds. For example,
    // 1999 becomes 1 second.
    val seconds = milliseconds.coerceAtLeast(0).div(1_000L)
    // Minutes do not roll over into hours. For example, 3,725,000 ms is 3725 s, which prints as
    // "62:05", and 100 minutes or more adds digits beyond the fixed label width.
    return "%02d:%02d".format(seconds.div(60), seconds.rem(60))
}

// 进度条配色：品牌色，以及随明暗主题切换的 ARGB 对。
private val MediaPlayerProgressBlue: Color
    /**
     * Resolved during composition so the active track follows the current AppColors.brand.
     */
    @Composable get() = AppColors.brand

private val MediaPlayerProgressInactiveTrack: Color
    @Composable get() = AppColors.dynamic(Color(0xFF_E5_E5_EA), Color(0xFF_39_42_55))

private val MediaPlayerProgressDisabledTrack: Color
    @Composable get() = AppColors.dynamic(Color(0xFF_D1_D1_D6), Color(0xFF_30_37_46))

internal val MediaPlayerProgressThumbBorder: Color
    @Composable get() = AppColors.dynamic(Color(0x1F_00_00_00), Color(0x29_FF_FF_FF))
