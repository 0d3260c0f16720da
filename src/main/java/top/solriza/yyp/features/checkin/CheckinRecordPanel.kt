/*
 * Draws a check-in voice-recording dock: a row with record, playback, submit and close buttons,
 * and below it a status line, all driven by the recorder controller and by playback and submit
 * flags from the caller. Every tap is only forwarded to a callback, so the caller owns recording,
 * playback and submission and must recompose the panel with fresh flags for labels and enabled
 * states to change. The derived hasRecording value gates playback and submit. DockButton and
 * DockIconButton supply the shared 42 dp pill and circular button styling.
 */
package top.solriza.yyp.features.checkin

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.HourglassEmpty
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Stop
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

@Composable
fun CheckinRecordPanel(
    recorder: CheckinRecorderController,
    isSubmitting: Boolean,
    isPlaybackPlaying: Boolean,
    isPlaybackPaused: Boolean,
    message: String,
    onCloseTap: () -> Unit,
    onRecordTap: () -> Unit,
    onPlaybackTap: () -> Unit,
    onSubmitTap: () -> Unit
) {
    // A finished recording exists on disk and nothing is being recorded right now
    val hasRecording = recorder.filePath.isNotBlank() && !recorder.isRecording

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The record button is disabled only while submitting, so a running recording can
            // always be stopped. Its label is chosen in order: recording first, then a finished
            // recording, else idle. While recording it shows a stop icon and takes the
            // checkinDanger container in place of the primary colour.
            DockButton(
                title = when {
                    recorder.isRecording -> AppStrings.get(R.string.media_76b9880829e0)
                    hasRecording            -> AppStrings.get(R.string.media_6f69dd45f837)
                    else                    -> AppStrings.get(R.string.media_3ba60ad5900a)
                },
                icon = if (recorder.isRecording) Icons.Rounded.Stop else Icons.Rounded.Mic,
                modifier = Modifier.weight(1f),
                primary = true,
                enabled = !isSubmitting,
                containerColor = if (recorder.isRecording) checkinDanger else null,
                onClick = onRecordTap
            )

            DockButton(
                title = when {
                    // If the caller passes both playing and paused as true, playing wins, for both
                    // the label and the pause icon.
                    isPlaybackPlaying -> AppStrings.get(R.string.media_130448bce675)
                    isPlaybackPaused  -> AppStrings.get(R.string.media_1fc1afc5c55e)
                    else              -> AppStrings.get(R.string.media_ac2580cb42eb)
                },
                icon = if (isPlaybackPlaying) Icons.Rounded.Pause else Icons.Rounded.PlayArrow,
                modifier = Modifier.weight(1f),
                enabled = hasRecording && !recorder.isRecording && !isSubmitting,
                onClick = onPlaybackTap
            )

            // Submit shares the playback gate, so it stays disabled until a finished recording
            // exists and while a submission is already running; the hourglass icon and alternate
            // label mark that running state.
            DockButton(
                title = if (isSubmitting) AppStrings.get(R.string.media_4cc708dce4cf) else AppStrings.get(R.string.media_09cbc97ae2ac),
                icon = if (isSubmitting) Icons.Rounded.HourglassEmpty else Icons.AutoMirrored.Rounded.Send,
                modifier = Modifier.weight(1f),
                enabled = hasRecording && !recorder.isRecording && !isSubmitting,
                onClick = onSubmitTap
            )

            // Close has no enabled gate, so it stays tappable while recording or submitting; the
            // caller decides what closing does in those states.
            DockIconButton(
                icon = Icons.Rounded.Close,
                contentDescription = AppStrings.get(R.string.media_c740417dc313),
                active = false,
                onClick = onCloseTap
            )
        }

        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = message.ifBlank {
                    when {
                        isSubmitting                  -> AppStrings.get(R.string.media_92eaecbf6ef0)
                        recorder.isRecording         -> AppStrings.get(R.string.media_a7d94b539b18, formatClock(recorder.durationMilliseconds), formatClock(recorder.maxDurationMilliseconds))
                        hasRecording                 -> AppStrings.get(R.string.media_e87c99e93001)
                        else                         -> AppStrings.get(R.string.media_7fe17bcc0e81)
                    }
                },
                modifier = Modifier.weight(1f),
                color = if (message.isBlank()) checkinSecondaryText else MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall
            )
            // The maximum-duration hint shows only in the idle state, with nothing recorded and
            // nothing in progress.
            if (!recorder.isRecording && !hasRecording) {
                Text(
                    text = AppStrings.get(R.string.media_7563e97575d0, formatClock(recorder.maxDurationMilliseconds)),
                    color = checkinSecondaryText,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}

@Composable
fun DockButton(
    title: String,
    icon: ImageVector,
    modifier: Modifier = Modifier,
    primary: Boolean = false,
    enabled: Boolean = true,
    foreground: Color? = null,
    containerColor: Color? = null,
    onClick: () -> Unit
) {
    // Explicit colours win over the defaults. Otherwise a primary button gets checkinSuccess with
    // white content, and the others get the playback surface with primary text. The record button
    // while recording passes only a container colour, so its content stays white.
    val container = containerColor ?: if (primary) checkinSuccess else checkinPlaybackButtonSurface
    val content = foreground ?: if (primary) Color.White else checkinPrimaryText

    // RoundedCornerShape(50) is a percentage, so with a 42 dp height the ends are fully round. The
    // disabled colours apply whatever container colour was passed, and only non-primary buttons
    // get the subtle border.
    Button(
        onClick = onClick,
        modifier = modifier.height(42.dp),
        enabled = enabled,
        shape = RoundedCornerShape(50),
        colors = ButtonDefaults.buttonColors(
            containerColor = container,
            contentColor = content,
            disabledContainerColor = checkinDisabledSurface,
            disabledContentColor = checkinTertiaryText
        ),
        border = if (primary) null else BorderStroke(1.dp, checkinSubtleStroke),
        contentPadding = PaddingValues(horizontal = 8.dp)
    ) {
        // The primary button's icon is drawn larger, at 21 dp against 18 dp.
        Icon(icon, contentDescription = null, modifier = Modifier.size(if (primary) 21.dp else 18.dp))
        Spacer(Modifier.width(6.dp))
        // A single line with an ellipsis keeps each weighted button at its fixed height when the
        // row is narrow.
        Text(
            title,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * A fixed 42 dp circle with zero padding, so the icon is centred and the button matches the height
 * of the DockButton row.
 */
@Composable
fun DockIconButton(
    icon: ImageVector,
    contentDescription: String,
    active: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier.size(42.dp),
        enabled = enabled,
        shape = CircleShape,
        contentPadding = PaddingValues(0.dp)
    ) {
        Icon(
            icon,
            contentDescription = contentDescription,
            tint = if (active) checkinDanger else checkinPrimaryText
        )
    }
}
