/*
 * Builds the read-after control strip shown under one paragraph of the Cantonese book: buttons to
 * play the original audio, record, replay the user's take and, optionally, play every take,
 * followed by a one-line status. All state is read from the shared
 * CantoneseBookRecordingController by comparing its paragraph indexes with this paragraph's index.
 * Each press is handed to a caller-supplied lambda. A private pill button derives its colours from
 * its enabled and outlined flags, and a small formatter turns the recording duration into a
 * minutes:seconds clock.
 */
package top.solriza.yyp.features.cantonesebook

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlin.ranges.coerceAtLeast
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppColors
import top.solriza.yyp.features.audio.audioMutedText
import top.solriza.yyp.features.audio.audioPrimaryBlue

/**
 * Holds no state of its own, so every label, icon and enabled flag is recomputed from the
 * controller on each recomposition; the same lambda is fired whether a button currently reads as
 * start or stop, leaving the caller to toggle.
 */
@Composable
fun CantoneseBookReadAfterControls(
    paragraph: CantoneseBookParagraph,
    isBookPlayable: Boolean,
    isOriginalPlaying: Boolean,
    recording: CantoneseBookRecordingController,
    showsPlayAll: Boolean,
    onPlayOriginal: () -> Unit,
    onRecord: () -> Unit,
    onPlayRecord: () -> Unit,
    onPlayAllRecords: () -> Unit
) {
    // The controller keeps a single paragraph index for recording and one for playback, so
    // matching them against paragraph.index is what keeps other paragraphs' strips showing their
    // idle state while this one is active.
    val isRecordingThis = recording.recordingParagraphIndex == paragraph.index
    val hasRecord = recording.hasRecord(paragraph.index)
    // Both checks are needed, because the playback index can still name this paragraph while
    // playback is not running.
    val isRecordPlaying = recording.playbackParagraphIndex == paragraph.index && recording.isRecordPlaybackPlaying
    // Each tint is resolved through AppColors.dynamic, so it follows the current light or dark
    // theme.
    val originalTint = AppColors.dynamic(
        light = Color(0xFF16A34A),
        dark = Color(0xFF4ADE80)
    )
    val recordingTint = AppColors.dynamic(
        light = Color(0xFFFF3B4D),
        dark = Color(0xFFFF6F86)
    )
    val recordedTint = AppColors.dynamic(
        light = Color(0xFFF59E0B),
        dark = Color(0xFFFFB866)
    )
    val replayTint = audioPrimaryBlue

    Column(
        modifier = Modifier
            .padding(start = 4.dp, end = 4.dp, bottom = 8.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // Horizontal scrolling lets up to four buttons run past a narrow width instead of wrapping
        // or being squeezed.
        Row(
            modifier = Modifier
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Disabled when the book cannot play; the label and the Stop/PlayArrow icon swap while
            // the original audio is playing.
            CantoneseBookReadAfterButton(
                title = AppStrings.get(
                    if (isOriginalPlaying) {
                        R.string.learning_cantonese_book_player_bar_b957ee41
                    } else {
                        R.string.learning_cantonese_book_read_after_controls_97a6ea58
                    }
                ),
                icon = if (isOriginalPlaying) {
                    Icons.Filled.Stop
                } else {
                    Icons.Filled.PlayArrow
                },
                tint = originalTint,
                enabled = isBookPlayable,
                onClick = onPlayOriginal
            )
            // Label priority is recording-this-paragraph, then has-a-take, then neither, so
            // re-recording a paragraph that already has a take shows the recording label. This
            // button is never disabled here.
            CantoneseBookReadAfterButton(
                title = AppStrings.get(
                    if (isRecordingThis) {
                        R.string.learning_cantonese_book_read_after_controls_70d37514
                    } else if (hasRecord) {
                        R.string.learning_cantonese_book_read_after_controls_6f69dd45
                    } else {
                        R.string.learning_cantonese_book_read_after_controls_736ac7c7
                    }
                ),
                icon = if (isRecordingThis) Icons.Filled.Stop else Icons.Filled.Mic,
                tint = if (isRecordingThis) recordingTint else recordedTint,
                onClick = onRecord
            )
            // Enabled only when this paragraph has a take and no recording is running at all,
            // since isRecording is not tied to any one paragraph.
            CantoneseBookReadAfterButton(
                title = AppStrings.get(
                    if (isRecordPlaying) {
                        R.string.learning_cantonese_book_read_after_controls_ba9aaeee
                    } else {
                        R.string.learning_cantonese_book_read_after_controls_ac2580cb
                    }
                ),
                icon = if (isRecordPlaying) Icons.Filled.Stop else Icons.Filled.GraphicEq,
                tint = replayTint,
                enabled = hasRecord && !recording.isRecording,
                outlined = true,
                onClick = onPlayRecord
            )
            // Shown only when the caller asks for it; like replay, it is disabled during any
            // recording.
            if (showsPlayAll) {
                CantoneseBookReadAfterButton(
                    title = AppStrings.get(
                        if (recording.isPlayingAllRecords) {
                            R.string.learning_cantonese_book_read_after_controls_68685fc5
                        } else {
                            R.string.learning_cantonese_book_read_after_controls_a661761b
                        }
                    ),
                    icon = if (recording.isPlayingAllRecords) {
                        Icons.Filled.Stop
                    } else {
                        Icons.Filled.PlayArrow
                    },
                    tint = replayTint,
                    enabled = !recording.isRecording,
                    outlined = true,
                    onClick = onPlayAllRecords
                )
            }
        }

        // A live recording clock wins. Otherwise a controller message is shown only when
        // messageParagraphIndex names this paragraph, so one message does not repeat under every
        // strip.
        val statusMessage = when {
            isRecordingThis -> AppStrings.get(
                R.string.learning_cantonese_book_read_after_controls_500c186b,
                formatCantoneseBookRecordingClock(recording.recordingDurationMilliseconds)
            )
            recording.message.isNotBlank() && recording.messageParagraphIndex == paragraph.index -> recording.message
            else -> ""
        }
        // A blank status still shows placeholder text, made transparent, so the line keeps its height.
        val visibleStatusText = statusMessage.ifBlank {
            AppStrings.get(R.string.learning_cantonese_book_read_after_controls_c2f99071)
        }
        // A blank status gets a transparent tint, which hides the placeholder text chosen above; a
        // recording clock uses the recording tint, and any other message is muted.
        val statusTint = when {
            statusMessage.isBlank() -> Color.Transparent
            isRecordingThis -> recordingTint
            else -> audioMutedText
        }
        // One line with ellipsis and an 18dp minimum height keep the strip's height steady as the
        // status changes.
        Text(
            text = visibleStatusText,
            modifier = Modifier.defaultMinSize(minHeight = 18.dp),
            style = MaterialTheme.typography.labelSmall,
            color = statusTint,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * A disabled button overrides both styles with muted content on a theme grey. A filled button
 * draws white content on a solid tint. An outlined button draws tinted content on a 10% tint fill
 * with a 45% tint border.
 */
@Composable
private fun CantoneseBookReadAfterButton(
    title: String,
    icon: ImageVector,
    tint: Color,
    enabled: Boolean = true,
    outlined: Boolean = false,
    onClick: () -> Unit
) {
    val contentColor = when {
        !enabled -> audioMutedText
        !outlined -> Color.White
        else -> tint
    }
    val containerColor = when {
        !enabled -> AppColors.dynamic(
            light = Color(0xFFE5E7EB),
            dark = Color(0xFF2C2C2E)
        )
        outlined -> tint.copy(alpha = 0.10f)
        else -> tint
    }
    // A disabled outlined button gets no border, so it matches the flat disabled look.
    val borderColor = if (outlined && enabled) {
        tint.copy(alpha = 0.45f)
    } else {
        null
    }

    // A 999dp corner radius exceeds half of any realistic button height, which rounds the ends
    // into a pill.
    Surface(
        onClick = onClick,
        enabled = enabled,
        shape = RoundedCornerShape(999.dp),
        color = containerColor,
        border = borderColor?.let { BorderStroke(1.dp, it) }
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                tint = contentColor
            )
            Text(
                text = title,
                style = MaterialTheme.typography.labelSmall,
                color = contentColor,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1
            )
        }
    }
}

/**
 * Whole seconds are found by integer division, so partial seconds are dropped, and negative input
 * clamps to 00:00. For example, 125_400 ms gives 125 s and "02:05". Minutes are not capped at 59,
 * so 3_725_000 ms gives "62:05".
 */
private fun formatCantoneseBookRecordingClock(milliseconds: Long): String {
    val seconds = ((milliseconds / 1_000L).coerceAtLeast(0L))
    val minutes = seconds / 60L
    val remainingSeconds = seconds % 60L
    return "%02d:%02d".format(minutes, remainingSeconds)
}
