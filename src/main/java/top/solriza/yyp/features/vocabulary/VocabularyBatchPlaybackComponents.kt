/*
 * Renders the batch audio playback controls for the vocabulary list and the sheet where their
 * settings are edited. VocabularyBatchPlaybackBar builds summary and subtitle text from the
 * settings after applyingAccess(isVip), picks a floating pill or an edge-to-edge dock from the
 * available width, and hands both strings to one shared content row. The settings sheet keeps no
 * state of its own: each edit goes back through onSettingsChange and only shows once the caller
 * recomposes with the new settings. Both composables format pause values with formatPauseSeconds.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.round
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.LocalYypUiMetrics
import top.solriza.yyp.core.ui.bottomDockContentPadding
import top.solriza.yyp.core.ui.yypScaledText
import top.solriza.yyp.features.common.settings.YypSettingsDivider
import top.solriza.yyp.features.common.settings.YypSettingsSection
import top.solriza.yyp.features.common.settings.YypSettingsSheet
import top.solriza.yyp.features.common.settings.YypSettingsStepperRow
import top.solriza.yyp.features.common.settings.YypSettingsSwitchRow

private val vocabularyPlaybackBlue: Color
    @Composable get() = VocabularyColors.brand

private val vocabularyPlaybackMuted: Color
    @Composable get() = VocabularyColors.secondaryText

private val vocabularyPlaybackPanel: Color
    @Composable get() = VocabularyColors.secondarySurface

private val vocabularyPlaybackNotice: Color
    @Composable get() = VocabularyColors.warningText

/**
 * The same constant feeds vocabularyBatchPlaybackLimit and the non-VIP summary strings, so the
 * number shown to the user matches the limit returned to callers.
 */
private const val NonVipBatchPlaybackLimit = 5

/**
 * Returns null for VIP users and 5 for everyone else, so callers must treat null as no cap on how
 * many items are played.
 */
fun vocabularyBatchPlaybackLimit(isVip: Boolean): Int? {
    return if (isVip) null else NonVipBatchPlaybackLimit
}

@Composable
fun VocabularyBatchPlaybackBar(
    itemCount: Int,
    settings: VocabularyBatchPlaybackSettings,
    isVip: Boolean,
    isPlaying: Boolean,
    onSettings: () -> Unit,
    onTogglePlayback: () -> Unit,
) {
    // The narrow-viewport flag from the UI metrics drives every compact choice below: a shorter
    // summary, no subtitle, an icon-only settings button and shorter play labels.
    val compactHeight = LocalYypUiMetrics.current.isNarrowViewport
    // Summary text is built from the settings after access rules are applied, not from the stored
    // values, so non-VIP users never see VIP-only values.
    val effectiveSettings = settings.applyingAccess(isVip)
    // Four summary variants: VIP strings take the effective repeat count (plus the formatted pause
    // in the wide form) and the item count, while non-VIP strings take the fixed limit of 5 and
    // the item count.
    val summary = if (compactHeight) {
        if (isVip) {
            AppStrings.get(
                R.string.learning_vocabulary_batch_playback_components_20b3704e,
                effectiveSettings.repeatCount,
                itemCount
            )
        } else {
            AppStrings.get(R.string.learning_vocabulary_batch_playback_components_ac04b0fa, NonVipBatchPlaybackLimit, itemCount)
        }
    } else if (isVip) {
        AppStrings.get(
            R.string.learning_vocabulary_batch_playback_components_795c56c2,
            effectiveSettings.repeatCount,
            formatPauseSeconds(effectiveSettings.pauseSeconds),
            itemCount
        )
    } else {
        AppStrings.get(R.string.learning_vocabulary_batch_playback_components_185548ca, NonVipBatchPlaybackLimit, itemCount)
    }
    // The subtitle depends only on isVip and is dropped from the layout when compactHeight is
    // true.
    val subtitle = AppStrings.get(
        if (isVip) R.string.learning_vocabulary_batch_playback_components_19274b7d
        else R.string.learning_vocabulary_batch_playback_components_ef98bb27
    )
    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
        // At 600 dp or wider the bar floats as a rounded pill; narrower containers get a
        // full-width docked surface.
        if (maxWidth >= 600.dp) {
            val wideFloating = maxWidth >= 900.dp
            val containerWidth = maxWidth
            // The pill is capped at 840 dp once the container reaches 900 dp, and at 720 dp before
            // that.
            val floatingMaxWidth = if (wideFloating) 840.dp else 720.dp
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(horizontal = 24.dp, vertical = 12.dp),
                contentAlignment = Alignment.Center
            ) {
                // Dividing two Dp values gives a Float ratio, clamped to 1. For a 700 dp
                // container, 720/700 exceeds 1, so the pill fills the padded width. For a 1000 dp
                // container the ratio is 0.84, applied to the 952 dp left after the 24 dp side
                // padding, which gives about 800 dp. The 999 dp corner radius rounds the ends
                // fully.
                Surface(
                    modifier = Modifier.fillMaxWidth(fraction = minOf(floatingMaxWidth / containerWidth, 1f)),
                    shape = RoundedCornerShape(999.dp),
                    color = VocabularyColors.floatingSurface,
                    shadowElevation = 18.dp,
                    border = BorderStroke(1.dp, VocabularyColors.floatingStroke),
                ) {
                    VocabularyBatchPlaybackBarContent(
                        summary = summary,
                        subtitle = subtitle,
                        isPlaying = isPlaying,
                        floating = true,
                        compactHeight = compactHeight,
                        onSettings = onSettings,
                        onTogglePlayback = onTogglePlayback
                    )
                }
            }
        } else {
            // The docked form has no horizontal margin or border and a lighter 4 dp shadow than
            // the floating pill.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = VocabularyColors.surface,
                shadowElevation = 4.dp
            ) {
                VocabularyBatchPlaybackBarContent(
                    summary = summary,
                    subtitle = subtitle,
                    isPlaying = isPlaying,
                    floating = false,
                    compactHeight = compactHeight,
                    onSettings = onSettings,
                    onTogglePlayback = onTogglePlayback
                )
            }
        }
    }
}

@Composable
private fun VocabularyBatchPlaybackBarContent(
    summary: String,
    subtitle: String,
    isPlaying: Boolean,
    floating: Boolean,
    compactHeight: Boolean,
    onSettings: () -> Unit,
    onTogglePlayback: () -> Unit,
) {
    // The floating pill uses fixed padding with a slightly wider start. The docked bar uses
    // bottomDockContentPadding with 8 or 16 dp first and the same 8 or 10 dp vertical value for
    // the other two arguments.
    val outerPadding = if (floating) {
        PaddingValues(start = 18.dp, top = 12.dp, end = 12.dp, bottom = 12.dp)
    } else {
        val verticalPadding = if (compactHeight) 8.dp else 10.dp
        bottomDockContentPadding(if (compactHeight) 8.dp else 16.dp, verticalPadding, verticalPadding)
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(outerPadding),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(if (compactHeight) 8.dp else 10.dp)
    ) {
        // The text column takes all leftover width, so the two buttons keep their natural size and
        // the single-line texts are ellipsized.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = summary,
                color = vocabularyPlaybackMuted,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            if (!compactHeight) {
                Text(
                    text = subtitle,
                    color = vocabularyPlaybackMuted,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        if (compactHeight) {
            // The compact settings button is icon-only at 48 dp, so it reuses the settings title
            // string as its content description.
            IconButton(
                onClick = onSettings,
                modifier = Modifier
                    .size(48.dp)
                    .background(vocabularyPlaybackPanel, RoundedCornerShape(24.dp))
            ) {
                Icon(
                    imageVector = Icons.Filled.Settings,
                    contentDescription = AppStrings.get(R.string.learning_crat_char_learning_screen_436ba9f0),
                    modifier = Modifier.size(22.dp),
                    tint = vocabularyPlaybackBlue,
                )
            }
        } else {
            TextButton(
                onClick = onSettings,
                modifier = Modifier.background(vocabularyPlaybackPanel, RoundedCornerShape(24.dp)),
            ) {
                Text(
                    AppStrings.get(R.string.learning_crat_char_learning_screen_436ba9f0),
                    color = vocabularyPlaybackBlue,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
        // The play button is fixed at 48 dp in compact mode to match the icon button beside it.
        // Otherwise it takes its default height.
        Button(
            onClick = onTogglePlayback,
            modifier = if (compactHeight) Modifier.height(48.dp) else Modifier,
            shape = RoundedCornerShape(24.dp),
            colors = ButtonDefaults.buttonColors(containerColor = vocabularyPlaybackBlue),
            contentPadding = ButtonDefaults.ButtonWithIconContentPadding
        ) {
            // The icon switches between stop and play with isPlaying. It has no content
            // description because the text label beside it already names the action.
            Icon(
                imageVector = if (isPlaying) Icons.Filled.Stop else Icons.Filled.PlayArrow,
                contentDescription = null,
                modifier = Modifier.size(18.dp)
            )
            Spacer(modifier = Modifier.width(6.dp))
            Text(
                text = if (compactHeight) {
                    // Compact and wide layouts use different label strings for the same play and
                    // stop states.
                    if (isPlaying) AppStrings.get(R.string.learning_vocabulary_batch_playback_components_a17f70a8) else AppStrings.get(R.string.learning_crat_char_learning_screen_21925350)
                } else {
                    if (isPlaying) AppStrings.get(R.string.learning_crat_char_learning_screen_91c9b2b1) else AppStrings.get(R.string.learning_crat_learning_components_ec6b94fc)
                },
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}

@Composable
fun VocabularyBatchPlaybackSettingsSheet(
    settings: VocabularyBatchPlaybackSettings,
    isVip: Boolean,
    onSettingsChange: (VocabularyBatchPlaybackSettings) -> Unit,
    onRequireVip: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The parameter is only aliased here, not copied into remembered state. Every change closure
    // copies this value, runs normalized() and reports the result.
    val settingsState = settings
    val effectiveSettings = settingsState.applyingAccess(isVip)
    YypSettingsSheet(
        title = AppStrings.get(R.string.learning_crat_char_learning_screen_436ba9f0),
        maxWidth = 430.dp,
        onDismiss = onDismiss,
    ) {
        // Displayed values reflect access limits; edits and step bounds use the stored settings.
        YypSettingsSection {
            // The stepper allows stored repeat counts from 1 to 10, one step at a time. For
            // non-VIP users the row is locked, and tapping it calls onRequireVip instead.
            YypSettingsStepperRow(
                title = AppStrings.get(R.string.learning_vocabulary_batch_playback_components_1e5edec8),
                valueText = effectiveSettings.repeatCount.toString(),
                canDecrease = settingsState.repeatCount > 1,
                canIncrease = settingsState.repeatCount < 10,
                onDecrease = { onSettingsChange(settingsState.copy(repeatCount = settingsState.repeatCount - 1).normalized()) },
                onIncrease = { onSettingsChange(settingsState.copy(repeatCount = settingsState.repeatCount + 1).normalized()) },
                badge = AppStrings.get(R.string.learning_crat_learning_components_1ecd7f26),
                locked = !isVip,
                onLockedClick = onRequireVip,
            )
            YypSettingsDivider()
            // Pause moves in 0.5-second steps between 0 and 5. For example, 4.5 increased gives 5,
            // after which canIncrease is false. Like the repeat row, it is locked for non-VIP
            // users.
            YypSettingsStepperRow(
                title = AppStrings.get(R.string.learning_vocabulary_batch_playback_components_07ed7cdb),
                valueText = formatPauseSeconds(effectiveSettings.pauseSeconds),
                canDecrease = settingsState.pauseSeconds > 0f,
                canIncrease = settingsState.pauseSeconds < 5f,
                onDecrease = { onSettingsChange(settingsState.copy(pauseSeconds = settingsState.pauseSeconds - 0.5f).normalized()) },
                onIncrease = { onSettingsChange(settingsState.copy(pauseSeconds = settingsState.pauseSeconds + 0.5f).normalized()) },
                badge = AppStrings.get(R.string.learning_crat_learning_components_1ecd7f26),
                locked = !isVip,
                onLockedClick = onRequireVip,
            )
            YypSettingsDivider()
            // Of the four rows, this pinyin switch is the only one with no lock, so non-VIP users
            // can change it too.
            YypSettingsSwitchRow(
                title = AppStrings.get(R.string.learning_crat_learning_components_e2b78cb8),
                checked = effectiveSettings.showPinyin,
                onCheckedChange = { checked -> onSettingsChange(settingsState.copy(showPinyin = checked).normalized()) },
            )
            // The warning appears only while the effective pinyin setting is off, and it sits
            // directly under the switch inside the same section.
            if (!effectiveSettings.showPinyin) {
                Text(
                    text = AppStrings.get(R.string.learning_vocabulary_batch_playback_components_8cce2aa7),
                    modifier = Modifier.padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 10.dp),
                    color = vocabularyPlaybackNotice,
                    fontSize = yypScaledText(13.sp),
                    lineHeight = yypScaledText(18.sp)
                )
            }
            YypSettingsDivider()
            // Auto-scrolling to the row being played is a locked option for non-VIP users, handled
            // the same way as the steppers.
            YypSettingsSwitchRow(
                title = AppStrings.get(R.string.learning_crat_learning_components_1611049c),
                checked = effectiveSettings.autoScrollPlayingRow,
                onCheckedChange = { checked -> onSettingsChange(settingsState.copy(autoScrollPlayingRow = checked).normalized()) },
                badge = AppStrings.get(R.string.learning_crat_learning_components_1ecd7f26),
                locked = !isVip,
                onLockedClick = onRequireVip,
            )
        }
    }
}

/**
 * Clamps to 0..5, then rounds to one decimal with kotlin.math.round, where ties go to the even
 * integer. Whole results drop the decimal: 2.0 gives "2", 1.5 stays "1.5", 0.25 becomes 2.5
 * tenths, rounds to 2 and gives "0.2", and 7.3 clamps to "5".
 */
private fun formatPauseSeconds(value: Float): String {
    val rounded = (round(value.coerceIn(0f, 5f) * 10f) / 10f)
    // A remainder of zero against 1f marks a whole number, which is printed through toInt so no
    // trailing ".0" appears.
    return if (rounded % 1f == 0f) {
        rounded.toInt().toString()
    } else {
        rounded.toString()
    }
}
