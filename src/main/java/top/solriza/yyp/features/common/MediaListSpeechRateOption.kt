/*
 * Defines the fixed speech-rate choices, each pairing a stored value with a localized label.
 */
package top.solriza.yyp.features.common

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

data class MediaListSpeechRateOption(
    val value: String,
    val label: String,
) {
    companion object {
        /**
         * AppStrings.get runs once, when the companion is first initialized, not on each read of
         * All; order is normal, slow, fast.
         */
        val All: List<MediaListSpeechRateOption> = listOf(
            MediaListSpeechRateOption(value = "normal", label = AppStrings.get(R.string.shell_e7d0d15b0df8)),
            MediaListSpeechRateOption(value = "slow", label = AppStrings.get(R.string.shell_a4187e69e7ed)),
            MediaListSpeechRateOption(value = "fast", label = AppStrings.get(R.string.shell_975beacd5a2c)),
        )
    }
}
