/*
 * Shows a bottom settings sheet for text-to-Jyutping playback. Each control builds a new settings
 * value with copy and passes it to onSettingsChange, so the caller owns the settings and must pass
 * the updated value back before a row shows the change. Rows that are locked for non-VIP users
 * record which feature was tapped in local state, and that state opens a membership prompt.
 * formatPlaybackInterval produces the interval text shown in the stepper.
 */
package top.solriza.yyp.features.texttojyutping

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

import java.util.Locale

import kotlin.math.round

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppMembershipPromptDialog
import top.solriza.yyp.features.common.settings.YypSettingsDivider
import top.solriza.yyp.features.common.settings.YypSettingsSection
import top.solriza.yyp.features.common.settings.YypSettingsSheet
import top.solriza.yyp.features.common.settings.YypSettingsStepperRow
import top.solriza.yyp.features.common.settings.YypSettingsSwitchRow

@Composable
fun TextToJyutpingPlaybackSettingsSheet(
    settings: TextToJyutpingPlaybackSettings,
    accessPolicy: TextToJyutpingAccessPolicy,
    onSettingsChange: (TextToJyutpingPlaybackSettings) -> Unit,
    onDismiss: () -> Unit,
    onOpenMembership: () -> Unit
) {
    // Remembered across recompositions. Null means no prompt is shown; a locked row's
    // onLockedClick sets it to the feature that was tapped.
    val blockedFeature = remember { mutableStateOf<TextToJyutpingBlockedPlaybackFeature?>(null) }
    // Dismissing the prompt only clears the state. Choosing membership clears it, then calls
    // onDismiss to close the sheet, and then calls onOpenMembership, in that order.
    blockedFeature.value?.let { feature ->
        AppMembershipPromptDialog(
            feature = AppStrings.get(R.string.learning_text_to_jyutping_playback_settings_f3265c02),
            title = AppStrings.get(R.string.learning_text_to_jyutping_playback_settings_f3265c02),
            message = feature.message,
            onDismiss = { blockedFeature.value = null },
            onOpenMembership = {
                blockedFeature.value = null
                onDismiss()
                onOpenMembership()
            }
        )
    }
    YypSettingsSheet(
        title = AppStrings.get(R.string.learning_crat_char_learning_screen_436ba9f0),
        onDismiss = onDismiss,
        maxHeight = 620.dp,
        skipPartiallyExpanded = true
    ) {
        YypSettingsSection(title = AppStrings.get(R.string.learning_beginner_lesson_detail_screen_77648917)) {
            // The repeat count stays within 1 to 10 through canDecrease and canIncrease, and each
            // press changes it by one. For non-VIP users the row shows a badge and is locked, and
            // its locked click stores RepeatCount.
            YypSettingsStepperRow(
                title = AppStrings.get(R.string.learning_crat_char_learning_screen_ba07f139),
                valueText = settings.repeatCount.toString(),
                canDecrease = settings.repeatCount > 1,
                canIncrease = settings.repeatCount < 10,
                onDecrease = {
                    onSettingsChange(settings.copy(repeatCount = settings.repeatCount - 1))
                },
                onIncrease = {
                    onSettingsChange(settings.copy(repeatCount = settings.repeatCount + 1))
                },
                description = AppStrings.get(R.string.learning_text_to_jyutping_playback_settings_eb09ec90),
                badge = if (accessPolicy.isVip) "" else AppStrings.get(R.string.learning_text_to_jyutping_playback_settings_ddbe6ae9),
                locked = !accessPolicy.isVip,
                onLockedClick = { blockedFeature.value = TextToJyutpingBlockedPlaybackFeature.RepeatCount }
            )
            YypSettingsDivider()
            // Each press moves the interval by 0.1 second within 0 to 5. Repeated float additions
            // can leave values such as 0.30000001, so the text is shown through
            // formatPlaybackInterval instead of raw.
            YypSettingsStepperRow(
                title = AppStrings.get(R.string.learning_text_to_jyutping_playback_settings_d5791f2e),
                valueText = formatPlaybackInterval(settings.playIntervalSeconds),
                canDecrease = settings.playIntervalSeconds > 0f,
                canIncrease = settings.playIntervalSeconds < 5f,
                onDecrease = {
                    onSettingsChange(settings.copy(playIntervalSeconds = settings.playIntervalSeconds - 0.1f))
                },
                onIncrease = {
                    onSettingsChange(settings.copy(playIntervalSeconds = settings.playIntervalSeconds + 0.1f))
                },
                description = AppStrings.get(R.string.learning_text_to_jyutping_playback_settings_96ba3ac3)
            )
            YypSettingsDivider()
            // The auto-scroll switch has no VIP lock and simply copies the new checked state into
            // the settings.
            YypSettingsSwitchRow(
                title = AppStrings.get(R.string.learning_crat_learning_components_1611049c),
                description = AppStrings.get(R.string.learning_text_to_jyutping_playback_settings_4587f15e),
                checked = settings.autoScrollOnPlay,
                onCheckedChange = { checked ->
                    onSettingsChange(settings.copy(autoScrollOnPlay = checked))
                }
            )
        }

        // In this section only the line play button row is locked for non-VIP users; the polyphone
        // underline switch is open to everyone.
        YypSettingsSection(title = AppStrings.get(R.string.learning_text_to_jyutping_playback_settings_78ef0903)) {
            YypSettingsSwitchRow(
                title = AppStrings.get(R.string.learning_text_to_jyutping_playback_settings_8d63e29e),
                description = AppStrings.get(R.string.learning_text_to_jyutping_playback_settings_8f8b410f),
                checked = settings.showPolyphoneUnderline,
                onCheckedChange = { checked ->
                    onSettingsChange(settings.copy(showPolyphoneUnderline = checked))
                }
            )
            YypSettingsDivider()
            YypSettingsSwitchRow(
                title = AppStrings.get(R.string.learning_text_to_jyutping_playback_settings_6fb1e822),
                description = AppStrings.get(R.string.learning_text_to_jyutping_playback_settings_142cd449),
                checked = settings.showLinePlayButton,
                onCheckedChange = { checked ->
                    onSettingsChange(settings.copy(showLinePlayButton = checked))
                },
                badge = if (accessPolicy.isVip) "" else AppStrings.get(R.string.learning_text_to_jyutping_playback_settings_ddbe6ae9),
                locked = !accessPolicy.isVip,
                onLockedClick = { blockedFeature.value = TextToJyutpingBlockedPlaybackFeature.LinePlayButton }
            )
        }
    }
}

// Rounds to one decimal place; whole seconds are shown without a decimal.
fun formatPlaybackInterval(value: Float): String {
    // Clamps to 0 to 5, then rounds to tenths. For example, 2.34 becomes 23.4, which rounds to 23
    // and gives 2.3. An input of 7 is clamped to 5.
    val rounded = round(value.coerceIn(0f, 5f) * 10f) / 10f
    val whole = rounded.toInt()
    // A whole result drops the decimal, so 3.0 becomes "3". A value of 0.30000001 rounds to 0.3,
    // which is not whole and goes on to the formatter.
    if (rounded == whole.toFloat()) {
        return whole.toString()
    }
    // Locale.US keeps a dot as the decimal separator whatever the device locale is, so 2.5 is
    // always shown as "2.5".
    return String.format(Locale.US, "%.1f", rounded)
}
