/*
 * Supplies the Cantonese book detail screen with its subtitle capability flags, a playback
 * settings sheet, an active-paragraph lookup and a route builder. The sheet holds no state of its
 * own: it draws the rate picker, the read-after switch and the subtitle toggles from the values
 * passed in, and reports each change through a callback. Subtitle toggles send a copy of the
 * preferences with one field changed, so the caller has to store that copy and pass it back, or
 * the switch stays where it was. A segmented row of rate options marks as selected any option
 * within a small tolerance of the current rate.
 */
package top.solriza.yyp.features.cantonesebook

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import java.net.URLEncoder

import kotlin.math.abs
import kotlin.text.Charsets

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.features.audio.AudioSubtitleCapabilities
import top.solriza.yyp.features.audio.AudioSubtitleParagraph
import top.solriza.yyp.features.audio.AudioSubtitlePreferences
import top.solriza.yyp.features.audio.audioBrandText
import top.solriza.yyp.features.audio.audioPanelBorder
import top.solriza.yyp.features.audio.audioPrimaryBlue
import top.solriza.yyp.features.audio.audioPrimaryWash
import top.solriza.yyp.features.audio.audioSurface
import top.solriza.yyp.features.common.settings.YypSettingsDivider
import top.solriza.yyp.features.common.settings.YypSettingsSection
import top.solriza.yyp.features.common.settings.YypSettingsSheet
import top.solriza.yyp.features.common.settings.YypSettingsSwitchRow

/**
 * Sentence translation is off here, so passing these flags to the settings sheet hides the
 * sentence-translation row.
 */
internal val CantoneseBookSubtitleCapabilities = AudioSubtitleCapabilities(
    supportsPinyin = true,
    supportsWordTranslation = true,
    supportsSentenceTranslation = false
)

@Composable
internal fun CantoneseBookPlaybackSettingsSheet(
    preferences: AudioSubtitlePreferences,
    capabilities: AudioSubtitleCapabilities,
    playbackRate: Float,
    readAfterEnabled: Boolean,
    onPreferencesChange: (AudioSubtitlePreferences) -> Unit,
    onPlaybackRateChange: (Float) -> Unit,
    onReadAfterEnabledChange: (Boolean) -> Unit,
    onDismiss: () -> Unit
) {
    YypSettingsSheet(
        title = AppStrings.get(R.string.learning_crat_char_learning_screen_436ba9f0),
        onDismiss = onDismiss,
        maxHeight = 520.dp
    ) {
        YypSettingsSection(title = AppStrings.get(R.string.learning_crat_char_learning_screen_21925350)) {
            CantoneseBookPlaybackRateSettingsRow(
                selectedRate = playbackRate,
                onRateChange = onPlaybackRateChange
            )
            YypSettingsDivider()
            YypSettingsSwitchRow(
                title = AppStrings.get(R.string.learning_cantonese_book_detail_support_d473e623),
                checked = readAfterEnabled,
                onCheckedChange = onReadAfterEnabledChange,
                description = AppStrings.get(R.string.learning_cantonese_book_detail_support_05f359d3)
            )
        }
        YypSettingsSection(title = AppStrings.get(R.string.learning_cantonese_book_detail_support_102d692a)) {
            // A divider is drawn before a row only when some earlier optional row is shown, so no
            // divider ever leads the section. With CantoneseBookSubtitleCapabilities the order is
            // pinyin, divider, word translation, divider, auto-scroll.
            if (capabilities.supportsPinyin) {
                YypSettingsSwitchRow(
                    title = AppStrings.get(R.string.learning_crat_learning_components_e2b78cb8),
                    checked = preferences.showPinyin,
                    onCheckedChange = { onPreferencesChange(preferences.copy(showPinyin = it)) }
                )
            }
            if (capabilities.supportsWordTranslation) {
                if (capabilities.supportsPinyin) {
                    YypSettingsDivider()
                }
                YypSettingsSwitchRow(
                    title = AppStrings.get(R.string.learning_cantonese_book_detail_support_ead3a7db),
                    checked = preferences.showWordTranslation,
                    onCheckedChange = { onPreferencesChange(preferences.copy(showWordTranslation = it)) }
                )
            }
            if (capabilities.supportsSentenceTranslation) {
                if (capabilities.supportsPinyin || capabilities.supportsWordTranslation) {
                    YypSettingsDivider()
                }
                YypSettingsSwitchRow(
                    title = AppStrings.get(R.string.learning_cantonese_book_detail_support_eaf0ba4a),
                    checked = preferences.showSentenceTranslation,
                    onCheckedChange = { onPreferencesChange(preferences.copy(showSentenceTranslation = it)) }
                )
            }
            // The auto-scroll switch is drawn for every set of capabilities, and it only gets a
            // divider above it when at least one subtitle row precedes it.
            if (
                capabilities.supportsPinyin ||
                capabilities.supportsWordTranslation ||
                capabilities.supportsSentenceTranslation
            ) {
                YypSettingsDivider()
            }
            YypSettingsSwitchRow(
                title = AppStrings.get(R.string.learning_crat_learning_components_1611049c),
                checked = preferences.autoScroll,
                onCheckedChange = { onPreferencesChange(preferences.copy(autoScroll = it)) }
            )
        }
    }
}

@Composable
private fun CantoneseBookPlaybackRateSettingsRow(
    selectedRate: Float,
    onRateChange: (Float) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp)
    ) {
        Text(
            text = AppStrings.get(R.string.learning_cantonese_book_detail_support_74737477),
            style = MaterialTheme.typography.bodyLarge,
            color = audioBrandText
        )
        // The 999.dp corner radius is larger than the 38.dp height, so the track becomes a full
        // pill. The padding after the background insets the segments by 4.dp inside it, and
        // selectableGroup lets accessibility services treat the segments as one radio group.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp)
                .height(38.dp)
                .background(audioPrimaryWash, RoundedCornerShape(999.dp))
                .padding(4.dp)
                .selectableGroup(),
            verticalAlignment = Alignment.Top
        ) {
            CantoneseBookPlaybackRateOptions.forEach { rate ->
                val value = rate.toFloat()
                val label = cantoneseBookPlaybackRateLabel(value)
                // Rates are compared with a tolerance instead of exact float equality, so a stored
                // 1.0f still matches the option converted from 1. If the current rate is more than
                // 0.001 away from every option, no segment is highlighted.
                val selected = abs(selectedRate - value) < 0.001f
                CantoneseBookPlaybackRateSegment(
                    label = label,
                    selected = selected,
                    onClick = { onRateChange(value) }
                )
            }
        }
    }
}

/**
 * The RowScope receiver is needed for weight(1f), which splits the row evenly among the segments.
 * Only the selected segment gets the surface fill, the border, the elevation and bold blue text.
 * The others stay transparent, with their text dimmed to 72% alpha.
 */
@Composable
private fun RowScope.CantoneseBookPlaybackRateSegment(
    label: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    Surface(
        modifier = Modifier
            .fillMaxHeight()
            .weight(1f)
            .selectable(
                selected = selected,
                role = Role.RadioButton,
                onClick = onClick
            ),
        shape = RoundedCornerShape(999.dp),
        color = if (selected) audioSurface else Color.Transparent,
        border = if (selected) {
            BorderStroke(1.dp, audioPanelBorder)
        } else {
            null
        },
        shadowElevation = if (selected) 1.dp else 0.dp
    ) {
        Box(contentAlignment = Alignment.Center) {
            Text(
                text = label,
                style = MaterialTheme.typography.labelLarge,
                color = if (selected) audioPrimaryBlue else audioBrandText.copy(alpha = 0.72f),
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium
            )
        }
    }
}

/**
 * Returns the index of the paragraph whose playback range holds the position, or -1. Ranges are
 * half-open, so with paragraphs [0,1000) and [1000,2000), position 1000 gives index 1 and position
 * 2000 gives -1. Paragraphs without a playback range are skipped. The list does not need to be
 * sorted, because every paragraph is checked.
 */
internal fun activeParagraphIndexFor(
    paragraphs: List<AudioSubtitleParagraph>,
    positionMilliseconds: Long
): Int {
    if (positionMilliseconds < 0) return -1
    // Scanning from the end means that when ranges overlap, the later paragraph wins.
    for (index in paragraphs.indices.reversed()) {
        val paragraph = paragraphs[index]
        if (
            paragraph.hasPlaybackRange &&
            positionMilliseconds >= paragraph.startMilliseconds &&
            positionMilliseconds < paragraph.endMilliseconds
        ) {
            return index
        }
    }
    // This is reached for an empty list, for a gap between ranges and for a position past every
    // end.
    return -1
}

/**
 * Each blank argument is left out of the query, and the non-blank ones are trimmed and
 * percent-encoded. For example, uuid " ab c " with a blank token gives
 * "/cantonese-book/detail?uuid=ab%20c". When both are given, uuid always comes before accessToken.
 */
internal fun cantoneseBookDetailProductPath(
    uuid: String,
    accessToken: String
): String {
    val query = listOfNotNull(
        uuid.takeIf { it.isNotBlank() }?.let { "uuid=${it.encodeRouteValue()}" },
        accessToken.takeIf { it.isNotBlank() }?.let { "accessToken=${it.encodeRouteValue()}" }
    ).joinToString("&")
    // The query is blank only when both values were dropped, and then the bare path is returned
    // with no trailing "?".
    return if (query.isBlank()) {
        "/cantonese-book/detail"
    } else {
        "/cantonese-book/detail?$query"
    }
}

// Spaces are encoded as %20 rather than the form-style "+".
private fun String.encodeRouteValue(): String =
    URLEncoder.encode(trim(), Charsets.UTF_8.name()).replace("+", "%20")
