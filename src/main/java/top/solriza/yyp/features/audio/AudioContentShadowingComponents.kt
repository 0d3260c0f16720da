/*
 * Stateless Compose pieces for a shadowing screen: a header with a position counter, a scrollable
 * card that renders one subtitle paragraph, a three-button control panel with a status line, and a
 * settings sheet. All state arrives as parameters, and every user action leaves through a
 * callback. The controls take recording and playback flags, and derive from them each button's
 * label, icon, tint and enabled state. The settings sheet never mutates anything itself: each
 * switch reports a copy of the current preferences with one field changed. The caller must store
 * that copy and pass it back in for the switch to move.
 */
package top.solriza.yyp.features.audio

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.PhoneAndroid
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
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyReadingSizeSettings
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.core.ui.AppColors
import top.solriza.yyp.features.common.settings.YypSettingsDivider
import top.solriza.yyp.features.common.settings.YypSettingsSection
import top.solriza.yyp.features.common.settings.YypSettingsSheet
import top.solriza.yyp.features.common.settings.YypSettingsSwitchRow

/**
 * Renders a label on the left and a pill-shaped counter on the right. The counter clamps its
 * numbers so it never shows zero or a position past the end: current 0 with total 0 reads "1 / 1",
 * and current 7 with total 5 reads "5 / 5".
 */
@Composable
fun AudioContentShadowingHeader(
    current: Int,
    total: Int,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight makes the label row take all spare width, which pushes the counter pill to
        // the trailing edge.
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = Icons.Filled.PhoneAndroid,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = audioMutedText,
            )
            Text(
                text = AppStrings.get(R.string.media_45d033e836bc),
                color = audioMutedText,
                style = MaterialTheme.typography.labelSmall,
            )
        }

        // A 999.dp corner radius is larger than the pill's height, so the ends are fully rounded.
        Surface(
            shape = RoundedCornerShape(999.dp),
            color = audioPrimaryWash,
            contentColor = audioPrimaryBlue,
        ) {
            // The upper bound is raised to at least 1 before coerceIn. Without that, a total of 0
            // would give a range of 1..0, and coerceIn throws on a range whose minimum exceeds its
            // maximum.
            Text(
                text = "${current.coerceIn(1, total.coerceAtLeast(1))} / ${total.coerceAtLeast(1)}",
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.SemiBold,
            )
        }

    }
}

@Composable
fun AudioContentShadowingCard(
    paragraph: AudioSubtitleParagraph,
    visibility: AudioSubtitleVisibility,
    displayStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
    readingSizeSettings: RubyReadingSizeSettings,
    activeWordId: String?,
    onWordClick: (AudioSubtitleWord) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Fills whatever size the caller's modifier allows. Long paragraphs scroll inside the card
    // rather than growing it.
    Surface(
        modifier = modifier.fillMaxSize(),
        shape = RoundedCornerShape(22.dp),
        color = audioSurface,
        border = BorderStroke(1.dp, audioPrimaryBlue.copy(alpha = 0.16f)),
    ) {
        // Padding comes after verticalScroll, so the 16.dp inset sits inside the scrolled content
        // and moves with it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The card holds exactly one paragraph, so it passes index 0 and never marks it
            // active.
            AudioSubtitleParagraphCard(
                paragraph = paragraph,
                index = 0,
                active = false,
                displayStyle = displayStyle,
                pinyinScheme = pinyinScheme,
                readingSizeSettings = readingSizeSettings,
                visibility = visibility,
                activeWordId = activeWordId,
                onWordClick = onWordClick,
            )
        }
    }
}

/**
 * Three equally weighted buttons sit above a status line. The recording flag takes priority
 * throughout: while recording, both playback buttons are disabled and the status line shows the
 * elapsed clock instead of statusText.
 */
@Composable
fun AudioContentShadowingControls(
    hasRecord: Boolean,
    isRecording: Boolean,
    isOriginalPlaying: Boolean,
    isRecordPlaying: Boolean,
    canPlayOriginal: Boolean,
    recordingDurationMilliseconds: Long,
    statusText: String,
    onOriginal: () -> Unit,
    onRecord: () -> Unit,
    onRecordPlayback: () -> Unit,
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = shadowingControlsSurface(),
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Toggles between play and stop by isOriginalPlaying. It is also disabled during
                // recording, even when canPlayOriginal is true.
                AudioContentShadowingControlButton(
                    title = AppStrings.get(
                        if (isOriginalPlaying) {
                            R.string.media_b957ee411f0e
                        } else {
                            R.string.media_97a6ea58aa21
                        },
                    ),
                    icon = if (isOriginalPlaying) Icons.Filled.Stop else Icons.Filled.PlayArrow,
                    tint = shadowingOriginalGreen(),
                    enabled = canPlayOriginal && !isRecording,
                    onClick = onOriginal,
                    modifier = Modifier.weight(1f),
                )
                // No enabled argument is passed, so this button keeps the default of true and
                // stays tappable while recording, which is how recording is stopped. Label
                // priority is recording, then an existing take, then the initial prompt.
                AudioContentShadowingControlButton(
                    title = when {
                        isRecording -> AppStrings.get(R.string.media_70d37514d900)
                        hasRecord -> AppStrings.get(R.string.media_6f69dd45f837)
                        else -> AppStrings.get(R.string.media_736ac7c73c67)
                    },
                    icon = if (isRecording) Icons.Filled.Stop else Icons.Filled.Mic,
                    tint = if (isRecording) shadowingRecordingRed() else shadowingRecordOrange(),
                    onClick = onRecord,
                    modifier = Modifier.weight(1f),
                )
                // Uses the outlined style (filled = false). It needs a saved take and stays
                // disabled while recording.
                AudioContentShadowingControlButton(
                    title = AppStrings.get(
                        if (isRecordPlaying) {
                            R.string.media_ba9aaeee18c5
                        } else {
                            R.string.media_ac2580cb42eb
                        },
                    ),
                    icon = if (isRecordPlaying) Icons.Filled.Stop else Icons.Filled.GraphicEq,
                    tint = audioPrimaryBlue,
                    enabled = hasRecord && !isRecording,
                    filled = false,
                    onClick = onRecordPlayback,
                    modifier = Modifier.weight(1f),
                )
            }
            // The minimum height stops the panel from collapsing when the status text is short.
            // Two lines with an ellipsis bound how tall the panel can grow.
            Text(
                text = if (isRecording) {
                    AppStrings.get(
                        R.string.media_c93e3d155d69,
                        recordingClock(recordingDurationMilliseconds),
                    )
                } else {
                    statusText
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 18.dp),
                color = if (isRecording) shadowingRecordingRed() else audioMutedText,
                style = MaterialTheme.typography.labelSmall,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * Tappable tile with an icon over a one-line label. It has three looks. Disabled overrides
 * everything with a muted gray. Filled uses the tint as background with white content. Outlined
 * uses a 10% tint wash, tinted content and a 42% tint border.
 */
@Composable
private fun AudioContentShadowingControlButton(
    title: String,
    icon: ImageVector,
    tint: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    filled: Boolean = true,
) {
    val contentColor = when {
        enabled.not() -> audioMutedText.copy(alpha = 0.7f)
        filled -> Color.White
        else -> tint
    }
    val containerColor = when {
        enabled.not() -> AppColors.dynamic(Color(0xFFE5E7EB), Color(0xFF2C2C2E))
        filled -> tint
        else -> tint.copy(alpha = 0.1f)
    }
    // With enabled false, clickable ignores taps. The gray colors chosen above are the only visual
    // sign of the disabled state.
    Surface(
        modifier = modifier
            .heightIn(min = 58.dp)
            .clickable(enabled = enabled, onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = containerColor,
        contentColor = contentColor,
        border = if (enabled && !filled) BorderStroke(1.dp, tint.copy(alpha = 0.42f)) else null,
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(19.dp),
            )
            Text(
                text = title,
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * Bottom sheet for shadowing preferences. Display rows appear only for features the capabilities
 * report. The auto-play row is always shown. Every toggle calls onPreferencesChange with a copy of
 * preferences in which only the toggled field differs.
 */
@Composable
fun AudioContentShadowingSettingsSheet(
    preferences: AudioContentShadowingPreferences,
    capabilities: AudioSubtitleCapabilities,
    onPreferencesChange: (AudioContentShadowingPreferences) -> Unit,
    onDismiss: () -> Unit,
) {
    YypSettingsSheet(
        title = AppStrings.get(R.string.media_01aff30fd4fb),
        onDismiss = onDismiss,
        maxWidth = 520.dp,
        skipPartiallyExpanded = true,
    ) {
        YypSettingsSection(title = AppStrings.get(R.string.media_55f40f54d789)) {
            // Records whether a row has already been drawn, so dividers go only between rows and
            // never before the first. For example, with only word and sentence translation
            // supported, the word row is drawn without a divider, then one divider, then the
            // sentence row. With nothing supported, the section stays empty.
            var hasPrevious = false
            if (capabilities.supportsPinyin) {
                YypSettingsSwitchRow(
                    title = AppStrings.get(R.string.media_ae5ed946cc6b),
                    checked = preferences.showPinyin,
                    onCheckedChange = { onPreferencesChange(preferences.copy(showPinyin = it)) },
                )
                hasPrevious = true
            }
            if (capabilities.supportsWordTranslation) {
                if (hasPrevious) YypSettingsDivider()
                YypSettingsSwitchRow(
                    title = AppStrings.get(R.string.media_ef7470e85721),
                    checked = preferences.showWordTranslation,
                    onCheckedChange = {
                        onPreferencesChange(preferences.copy(showWordTranslation = it))
                    },
                )
                hasPrevious = true
            }
            // This is the last optional row, so hasPrevious is not updated after it.
            if (capabilities.supportsSentenceTranslation) {
                if (hasPrevious) YypSettingsDivider()
                YypSettingsSwitchRow(
                    title = AppStrings.get(R.string.media_183012268b45),
                    checked = preferences.showSentenceTranslation,
                    onCheckedChange = {
                        onPreferencesChange(preferences.copy(showSentenceTranslation = it))
                    },
                )
            }
        }

        // This section does not depend on capabilities, so auto-play can be toggled for any
        // content.
        YypSettingsSection(
            title = AppStrings.get(R.string.media_dd6d5f0289b3),
            footer = AppStrings.get(R.string.media_a8f8b21861a6),
        ) {
            YypSettingsSwitchRow(
                title = AppStrings.get(R.string.media_2c8a930c3e26),
                checked = preferences.autoPlayAfterCardChange,
                onCheckedChange = {
                    onPreferencesChange(preferences.copy(autoPlayAfterCardChange = it))
                },
            )
        }

        // A trailing note placed outside any section, inset 16.dp to line up with the section
        // content.
        Text(
            text = AppStrings.get(R.string.media_cbe164186f7a),
            modifier = Modifier.padding(horizontal = 16.dp),
            color = audioMutedText,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * Formats an elapsed time as zero-padded minutes and seconds. Negative input is clamped to zero.
 * Integer division drops any partial second, so 125_400 ms gives 125 s, which prints as "02:05".
 * Minutes are not wrapped into hours: 3_600_000 ms gives "60:00".
 */
private fun recordingClock(milliseconds: Long): String {
    val totalSeconds = (milliseconds.coerceAtLeast(0L) / 1_000L)
    val minutes = totalSeconds / 60L
    val seconds = totalSeconds % 60L
    return String.format("%02d:%02d", minutes, seconds)
}

/**
 * Each of these helpers returns one of two fixed colors through AppColors.dynamic. The button
 * tints from them feed both the filled and the outlined styles of the control button.
 */
@Composable
private fun shadowingOriginalGreen(): Color {
    return AppColors.dynamic(Color(0xFF34C759), Color(0xFF30D158))
}

@Composable
private fun shadowingRecordOrange(): Color {
    return AppColors.dynamic(Color(0xFFF59E0B), Color(0xFFFFB866))
}

@Composable
private fun shadowingRecordingRed(): Color {
    return AppColors.dynamic(Color(0xFFFF3B30), Color(0xFFFF6F61))
}

@Composable
private fun shadowingControlsSurface(): Color {
    // Background of the whole control panel. It is set apart from audioSurface, which the
    // paragraph card uses.
    return AppColors.dynamic(Color(0xFFF7FBFF), Color(0xFF14171C))
}
