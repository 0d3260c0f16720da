/*
 * Parses one page of a video episode list from a JSON response: fromJson turns each "list" entry
 * into an item, then reads the paging and guest flags.
 */
package top.solriza.yyp.features.video

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleBoolean

data class VideoEpisodeListResult(
    val items: List<VideoEpisodeListItem>,
    val hasNext: Boolean,
    val isGuest: Boolean,
) {
    companion object {
        fun fromJson(json: JSONObject): VideoEpisodeListResult {
            // This is null when "pagination" is absent, and the fallback check below then counts
            // as false.
            val pagination = json.optJSONObject("pagination")
            val items = json.optJSONArray("list")
                .toJsonObjects()
                .map { VideoEpisodeListItem.fromJson(it) }
            // "hasNext" may sit at the top level or inside the pagination object
            val hasNext = json.optFlexibleBoolean("hasNext") ||
                pagination?.optFlexibleBoolean("hasNext") == true
            // Unlike hasNext, isGuest is read only at the top level.
            val isGuest = json.optFlexibleBoolean("isGuest")
            return VideoEpisodeListResult(items = items, hasNext = hasNext, isGuest = isGuest)
        }
    }
}
