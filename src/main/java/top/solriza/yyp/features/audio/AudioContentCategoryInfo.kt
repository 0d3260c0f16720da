/*
 * Holds one audio category's display name, slug and cover image URL, built from a JSON object.
 */
package top.solriza.yyp.features.audio

import org.json.JSONObject

import top.solriza.yyp.core.network.optFlexibleString

data class AudioContentCategoryInfo(
    val name: String,
    val slug: String,
    val coverUrl: String,
) {
    companion object {
        /**
         * Each field reads the JSON key of the same name through optFlexibleString.
         */
        fun fromJson(json: JSONObject): AudioContentCategoryInfo {
            return AudioContentCategoryInfo(
                name = json.optFlexibleString("name"),
                slug = json.optFlexibleString("slug"),
                coverUrl = json.optFlexibleString("coverUrl"),
            )
        }
    }
}
