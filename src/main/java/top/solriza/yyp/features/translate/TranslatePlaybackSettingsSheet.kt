/*
 * Builds the translation playback settings screen from state passed in, and reports every change
 * through callbacks rather than holding state itself. Voice and rate choices send a copy of the
 * given settings to onSettingsChange. The Jyutping switch uses its own callback. The Jyutping
 * section appears only when the target is Cantonese. A non-VIP user who picks any rate other than
 * Normal is sent to onRequireVip instead.
 */
package top.solriza.yyp.features.translate

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.features.common.settings.YypSettingsSection
import top.solriza.yyp.features.common.settings.YypSettingsSegmentedControl
import top.solriza.yyp.features.common.settings.YypSettingsSheet
import top.solriza.yyp.features.common.settings.YypSettingsSwitchRow

@Composable
fun TranslatePlaybackSettingsSheet(
    settings: TranslatePlaybackSettings,
    automaticallyShowsJyutping: Boolean,
    targetLanguage: TranslateLanguage,
    isVip: Boolean,
    onSettingsChange: (TranslatePlaybackSettings) -> Unit,
    onAutomaticallyShowsJyutpingChange: (Boolean) -> Unit,
    onRequireVip: () -> Unit,
    onDismiss: () -> Unit
) {
    YypSettingsSheet(
        title = AppStrings.get(R.string.media_c8a4c4b95c9e),
        onDismiss = onDismiss,
        maxHeight = if (targetLanguage == TranslateLanguage.Cantonese) 660.dp else 470.dp
    ) {
        if (targetLanguage == TranslateLanguage.Cantonese) {
            YypSettingsSection(
                title = AppStrings.get(R.string.media_ebb3ff4a6f1f),
                footer = AppStrings.get(R.string.media_f69ce4d256e5) + AppStrings.get(R.string.media_e7488815bddb)
            ) {
                YypSettingsSwitchRow(
                    title = AppStrings.get(R.string.media_02a16c4cdffb),
                    checked = automaticallyShowsJyutping,
                    onCheckedChange = onAutomaticallyShowsJyutpingChange
                )
            }
        }

        YypSettingsSection(title = AppStrings.get(R.string.media_9e669e5c9333)) {
            // Each pick copies settings with only the voice replaced, so the rate stays as given;
            // the caller must pass the updated settings back in for the new selection to show.
            YypSettingsSegmentedControl(
                items = TranslateVoice.entries,
                selectedItem = settings.voice,
                itemLabel = { it.title },
                onSelect = { onSettingsChange(settings.copy(voice = it)) }
            )
        }

        YypSettingsSection(
            title = AppStrings.get(if (isVip) R.string.media_f8ef7f2a146e else R.string.media_39c29aaecd13),
            footer = if (isVip) "" else AppStrings.get(R.string.media_3398743f3013)
        ) {
            YypSettingsSegmentedControl(
                items = TranslateRate.entries,
                selectedItem = settings.effectiveRate(isVip),
                itemLabel = { it.title },
                onSelect = { selected ->
                    // Only the normal rate is available without VIP.
                    if (!isVip && selected != TranslateRate.Normal) {
                        // For example, a non-VIP user tapping Slow reaches here, so settings stay
                        // unchanged and Normal remains selected.
                        onRequireVip()
                    } else {
                        onSettingsChange(settings.copy(rate = selected))
                    }
                }
            )
        }
    }
}
