/*
 * Builds category info from a JSON object: name, slug and cover URL are each read with
 * optFlexibleString, and only the cover URL is then passed through normalizeVideoAssetUrl before
 * storage.
 */
package top.solriza.yyp.features.video

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleString

data class VideoEpisodeCategoryInfo(
    val name: String,
    val slug: String,
    val coverUrl: String,
) {
    companion object {
        fun fromJson(json: JSONObject): VideoEpisodeCategoryInfo {
            return VideoEpisodeCategoryInfo(
                name = json.optFlexibleString("name"),
                slug = json.optFlexibleString("slug"),
                coverUrl = normalizeVideoAssetUrl(json.optFlexibleString("coverUrl")),
            )
        }
    }
}
