/*
 * Parses one page of song feedback requests from the "list" array, together with the "hasNext"
 * flag.
 */
package top.solriza.yyp.features.song

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleBoolean

internal data class SongFeedbackListResult(
    val items: List<SongFeedbackRequestItem>,
    val hasNext: Boolean,
) {
    companion object {
        fun fromJson(json: JSONObject): SongFeedbackListResult {
            val items = json.optJSONArray("list")
                .toJsonObjects()
                .map(SongFeedbackRequestItem::fromJson)
                .filter { it.uuid.isNotBlank() }
            val hasNext = json.optFlexibleBoolean("hasNext")
            return SongFeedbackListResult(items, hasNext)
        }
    }
}
