/*
 * Renders a settings sheet for audio subtitle playback from an immutable preferences value and a
 * capabilities value passed in by the caller. Each control builds a copy of the preferences with
 * one field changed and hands it to onPreferencesChange. The sheet holds no state of its own, so a
 * change only appears once the caller passes the updated preferences back in. Capabilities decide
 * which of the three language rows are shown. Two top-level helpers format the single-loop count
 * and build the styled description shown under the play-button switch.
 */
package top.solriza.yyp.features.audio

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.features.common.settings.YypSettingsDivider
import top.solriza.yyp.features.common.settings.YypSettingsSection
import top.solriza.yyp.features.common.settings.YypSettingsSheet
import top.solriza.yyp.features.common.settings.YypSettingsStepperRow
import top.solriza.yyp.features.common.settings.YypSettingsSwitchRow

/**
 * Colour applied only to the middle segment of the text built by
 * audioHighlightedLongPressDescription.
 */
private val AudioLongPressHighlight = Color(0xFFFF3B30)

@Composable
fun AudioSubtitleSettingsSheet(
    preferences: AudioSubtitlePreferences,
    capabilities: AudioSubtitleCapabilities,
    onPreferencesChange: (AudioSubtitlePreferences) -> Unit,
    onDismiss: () -> Unit,
) {
    // skipPartiallyExpanded is set so the sheet opens straight to its full height rather than
    // stopping at a partial one.
    YypSettingsSheet(
        title = AppStrings.get(R.string.media_140a1e618fbd),
        onDismiss = onDismiss,
        maxWidth = 560.dp,
        skipPartiallyExpanded = true,
    ) {
        YypSettingsSection(title = AppStrings.get(R.string.media_102d692a3bd2)) {
            // Each switch callback is remembered with preferences as a key, so it is rebuilt
            // whenever the preferences change. Without that key, a toggle would copy a stale
            // snapshot and undo changes made since.
            if (capabilities.supportsPinyin) {
                YypSettingsSwitchRow(
                    title = AppStrings.get(R.string.media_e2b78cb8bdae),
                    checked = preferences.showPinyin,
                    onCheckedChange = remember(onPreferencesChange, preferences) { { enabled: Boolean ->
                        onPreferencesChange(preferences.copy(showPinyin = enabled))
                    } },
                )
            }
            if (capabilities.supportsWordTranslation) {
                // A divider goes before a row only when an earlier row in this section is visible.
                // For example, if only sentence translation is supported, no divider appears above
                // it and one appears before auto-scroll.
                if (capabilities.supportsPinyin) {
                    YypSettingsDivider()
                }
                YypSettingsSwitchRow(
                    title = AppStrings.get(R.string.media_ead3a7db071c),
                    checked = preferences.showWordTranslation,
                    onCheckedChange = remember(onPreferencesChange, preferences) { { enabled: Boolean ->
                        onPreferencesChange(preferences.copy(showWordTranslation = enabled))
                    } },
                )
            }
            if (capabilities.supportsSentenceTranslation) {
                if (capabilities.supportsPinyin || capabilities.supportsWordTranslation) {
                    YypSettingsDivider()
                }
                YypSettingsSwitchRow(
                    title = AppStrings.get(R.string.media_eaf0ba4a53df),
                    checked = preferences.showSentenceTranslation,
                    onCheckedChange = remember(onPreferencesChange, preferences) { { enabled: Boolean ->
                        onPreferencesChange(preferences.copy(showSentenceTranslation = enabled))
                    } },
                )
            }
            // The auto-scroll row is always shown, so it gets a divider whenever at least one
            // language row sits above it.
            if (capabilities.supportsPinyin || capabilities.supportsWordTranslation || capabilities.supportsSentenceTranslation) {
                YypSettingsDivider()
            }
            YypSettingsSwitchRow(
                title = AppStrings.get(R.string.media_1611049c44b4),
                checked = preferences.autoScroll,
                onCheckedChange = remember(onPreferencesChange, preferences) { { enabled: Boolean ->
                    onPreferencesChange(preferences.copy(autoScroll = enabled))
                } },
            )
        }

        YypSettingsSection(title = AppStrings.get(R.string.media_e8363c0cca74)) {
            // The displayed value and both step actions use the normalized count, not the raw
            // stored field, so an out-of-range stored value is replaced by the normalized one plus
            // or minus one on the first tap.
            val currentRepeatCount = AudioWordRepeatCount.normalize(preferences.wordRepeatCount)
            YypSettingsStepperRow(
                title = AppStrings.get(R.string.media_b65e71715d6f),
                valueText = currentRepeatCount.toString(),
                canDecrease = currentRepeatCount > 1,
                canIncrease = currentRepeatCount < 5,
                onDecrease = remember(onPreferencesChange, preferences, currentRepeatCount) {
                    { onPreferencesChange(preferences.copy(wordRepeatCount = currentRepeatCount - 1)) }
                },
                onIncrease = remember(onPreferencesChange, preferences, currentRepeatCount) {
                    { onPreferencesChange(preferences.copy(wordRepeatCount = currentRepeatCount + 1)) }
                },
                description = AppStrings.get(R.string.media_1a27326bd260),
            )
        }

        YypSettingsSection(title = AppStrings.get(R.string.media_b37829d43603)) {
            YypSettingsSwitchRow(
                title = AppStrings.get(R.string.media_40d9cb2d8e5a),
                checked = preferences.loopPlayback,
                description = AppStrings.get(R.string.media_71679d9ac41b),
                onCheckedChange = remember(onPreferencesChange, preferences) { { enabled: Boolean ->
                    onPreferencesChange(preferences.copy(loopPlayback = enabled))
                } },
            )
        }

        YypSettingsSection(title = AppStrings.get(R.string.media_aeb103fb699e)) {
            YypSettingsSwitchRow(
                title = AppStrings.get(R.string.media_e5cd6836c5fd),
                checked = preferences.showPlayButton,
                descriptionText = if (preferences.showPlayButton) null else audioHighlightedLongPressDescription(),
                onCheckedChange = remember(onPreferencesChange, preferences) { { enabled: Boolean ->
                    onPreferencesChange(preferences.copy(showPlayButton = enabled))
                } },
            )
            YypSettingsDivider()
            YypSettingsSwitchRow(
                title = AppStrings.get(R.string.media_081f604a8bb7),
                checked = preferences.autoPlayNextSentence,
                description = AppStrings.get(R.string.media_51676ed22f90),
                onCheckedChange = remember(onPreferencesChange, preferences) { { enabled: Boolean ->
                    onPreferencesChange(preferences.copy(autoPlayNextSentence = enabled))
                } },
            )
            YypSettingsDivider()
            // Stepping is left to AudioSingleLoopCount.decrease and increase rather than plain ±1,
            // so the stored sequence of values follows whatever those helpers return. The buttons
            // stop at 1 and 1000.
            val currentSingleLoopCount = AudioSingleLoopCount.normalize(preferences.singleLoopCount)
            YypSettingsStepperRow(
                title = AppStrings.get(R.string.media_5a8aba7e3755),
                valueText = audioSingleLoopCountValue(currentSingleLoopCount),
                canDecrease = currentSingleLoopCount > 1,
                canIncrease = currentSingleLoopCount < 1000,
                onDecrease = remember(onPreferencesChange, preferences, currentSingleLoopCount) {
                    { onPreferencesChange(preferences.copy(singleLoopCount = AudioSingleLoopCount.decrease(currentSingleLoopCount))) }
                },
                onIncrease = remember(onPreferencesChange, preferences, currentSingleLoopCount) {
                    { onPreferencesChange(preferences.copy(singleLoopCount = AudioSingleLoopCount.increase(currentSingleLoopCount))) }
                },
            )
            YypSettingsDivider()
            YypSettingsStepperRow(
                title = AppStrings.get(R.string.media_de1118c8a435),
                valueText = AppStrings.get(R.string.media_10d1e25d2c04, preferences.loopIntervalSeconds),
                canDecrease = preferences.loopIntervalSeconds > 0f,
                canIncrease = preferences.loopIntervalSeconds < 5f,
                onDecrease = remember(onPreferencesChange, preferences) { { onPreferencesChange(preferences.copy(loopIntervalSeconds = preferences.loopIntervalSeconds - 0.5f)) } },
                onIncrease = remember(onPreferencesChange, preferences) { { onPreferencesChange(preferences.copy(loopIntervalSeconds = preferences.loopIntervalSeconds + 0.5f)) } },
            )
        }
    }
}

/**
 * Returns a fixed string when the count counts as infinite. Otherwise it formats the number into a
 * second string, so the caller never handles that case itself.
 */
fun audioSingleLoopCountValue(loopCount: Int): String {
    return if (AudioSingleLoopCount.isInfinite(loopCount)) {
        AppStrings.get(R.string.media_fbf8fa214ee3)
    } else {
        AppStrings.get(R.string.media_e893a84dff27, loopCount)
    }
}

/**
 * Builds the description as three appended strings, where only the middle one carries the
 * highlight colour. The order of the appends is the order in which the text reads.
 */
fun audioHighlightedLongPressDescription(): AnnotatedString {
    return buildAnnotatedString {
        append(AppStrings.get(R.string.media_8d825729beba))
        withStyle(SpanStyle(color = AudioLongPressHighlight)) {
            append(AppStrings.get(R.string.media_f7a4172cafc4))
        }
        append(AppStrings.get(R.string.media_132745e1b9cf))
    }
}
