/*
 * Reads course title, subtitle and cover URL from a JSON object, passing only the cover through
 * normalizeVideoAssetUrl.
 */
package top.solriza.yyp.features.video

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleString

data class VideoEpisodeCourseInfo(
    val title: String,
    val subtitle: String,
    val coverUrl: String,
) {
    /**
     * True if any of the three fields holds a non-whitespace character, so an all-blank record
     * counts as empty.
     */
    val hasContent: Boolean
        get() = title.isNotBlank() || subtitle.isNotBlank() || coverUrl.isNotBlank()

    companion object {
        fun fromJson(json: JSONObject): VideoEpisodeCourseInfo {
            return VideoEpisodeCourseInfo(
                title = json.optFlexibleString("title"),
                subtitle = json.optFlexibleString("subtitle"),
                coverUrl = normalizeVideoAssetUrl(json.optFlexibleString("coverUrl")),
            )
        }
    }
}
