/*
 * Describes an audio collection: its title, its subtitle and an optional category, which is parsed
 * through AudioContentCategoryInfo.fromJson.
 */
package top.solriza.yyp.features.audio

import org.json.JSONObject

import top.solriza.yyp.core.network.optFlexibleString

data class AudioContentCollection(
    val title: String,
    val subtitle: String,
    val categoryInfo: AudioContentCategoryInfo?,
) {
    companion object {
        /**
         * categoryInfo stays null when the "categoryInfo" key is missing or is not a JSON object,
         * because optJSONObject returns null in both cases.
         */
        fun fromJson(json: JSONObject): AudioContentCollection {
            return AudioContentCollection(
                title = json.optFlexibleString("title"),
                subtitle = json.optFlexibleString("subtitle"),
                categoryInfo = json.optJSONObject("categoryInfo")?.let(AudioContentCategoryInfo::fromJson),
            )
        }
    }
}
