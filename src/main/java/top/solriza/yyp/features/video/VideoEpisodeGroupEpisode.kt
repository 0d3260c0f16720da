/*
 * Parses one episode of a video episode group from JSON into an immutable value and derives its
 * display title and duration label for the UI.
 */
package top.solriza.yyp.features.video

import org.json.JSONObject
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString

data class VideoEpisodeGroupEpisode(
    val uuid: String,
    val title: String,
    val duration: Int,
    val isAccessFree: Boolean,
    val needVip: Boolean,
    val accessToken: String
) {
    /**
     * index is zero-based: a blank title falls back to a localized string built with index + 1, so
     * index 0 produces the label for episode 1.
     */
    fun displayTitle(index: Int): String {
        return title.ifBlank { AppStrings.get(R.string.media_d78fc530170f, index + 1) }
    }

    val durationLabel: String
        get() = VideoEpisodeDurationFormatter.label(duration)

    companion object {
        // A blank uuid falls back to the id field, and negative durations are clamped to 0.
        fun fromJson(json: JSONObject): VideoEpisodeGroupEpisode {
            return VideoEpisodeGroupEpisode(
                uuid = json.optFlexibleString("uuid").ifBlank { json.optFlexibleString("id") },
                title = json.optFlexibleString("title"),
                duration = json.optFlexibleInt("duration").coerceAtLeast(0),
                isAccessFree = json.optFlexibleBoolean("isAccessFree"),
                needVip = json.optFlexibleBoolean("needVip"),
                accessToken = json.optFlexibleString("accessToken")
            )
        }
    }
}
