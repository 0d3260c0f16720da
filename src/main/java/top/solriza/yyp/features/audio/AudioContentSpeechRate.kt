/*
 * Parses one speech-rate entry from JSON and converts it to the option used by shared media lists.
 * When the label is blank, the values slow, normal and fast get a localized label. Any other value
 * is shown as itself.
 */
package top.solriza.yyp.features.audio

import org.json.JSONObject
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString
import top.solriza.yyp.features.common.MediaListSpeechRateOption

data class AudioContentSpeechRate(
    val value: String,
    val label: String,
    val count: Int
) {
    /**
     * The count is dropped; the option carries only value and label.
     */
    fun mediaListOption(): MediaListSpeechRateOption {
        return MediaListSpeechRateOption(value = value, label = label)
    }

    companion object {
        fun fromJson(json: JSONObject): AudioContentSpeechRate {
            val value = json.optFlexibleString("value")
            // A non-blank label from the JSON always wins, even for a known value. Only a blank
            // label goes through defaultLabel.
            return AudioContentSpeechRate(
                value = value,
                label = json.optFlexibleString("label").ifBlank { defaultLabel(value) },
                count = json.optFlexibleInt("count")
            )
        }

        private fun defaultLabel(value: String): String {
            // The match is exact, so "Slow" or " slow" reaches the else branch and is shown
            // unchanged.
            return when (value) {
                "slow" -> AppStrings.get(R.string.media_a4187e69e7ed)
                "normal" -> AppStrings.get(R.string.media_e7d0d15b0df8)
                "fast" -> AppStrings.get(R.string.media_975beacd5a2c)
                else -> value
            }
        }
    }
}
