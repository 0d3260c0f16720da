/*
 * Builds a speech-rate option from a JSON object and converts it to the shared media-list option,
 * which carries only value and label. A blank server label is replaced by a localized string for
 * the known values, and otherwise by the raw value.
 */
package top.solriza.yyp.features.video

import org.json.JSONObject
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString
import top.solriza.yyp.features.common.MediaListSpeechRateOption

data class VideoEpisodeSpeechRate(
    val value: String,
    val label: String,
    val count: Int
) {
    fun mediaListOption(): MediaListSpeechRateOption = MediaListSpeechRateOption(value, label)

    companion object {
        fun fromJson(json: JSONObject): VideoEpisodeSpeechRate {
            val value = json.optFlexibleString("value")
            val apiLabel = json.optFlexibleString("label")
            return VideoEpisodeSpeechRate(
                value = value,
                label = apiLabel.ifBlank { defaultLabel(value) },
                count = json.optFlexibleInt("count")
            )
        }

        private fun defaultLabel(value: String): String {
            return when (value) {
                "fast" -> AppStrings.get(R.string.media_975beacd5a2c)
                "normal" -> AppStrings.get(R.string.media_e7d0d15b0df8)
                "slow" -> AppStrings.get(R.string.media_a4187e69e7ed)
                else -> value
            }
        }
    }
}
