/*
 * Parses a content list response into its items plus paging and guest flags.
 */
package top.solriza.yyp.features.audio

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.features.crat.toJsonObjectList

data class AudioContentListResult(
    val items: List<AudioContentListItem>,
    val hasNext: Boolean,
    val isGuest: Boolean
) {
    companion object {
        /** 从内容列表响应中提取列表项和分页状态。 */
        fun fromJson(json: JSONObject): AudioContentListResult {
            val pagination = json.optJSONObject("pagination")
            val items = json.optJSONArray("list").toJsonObjectList().map { AudioContentListItem.fromJson(it) }
            // hasNext is true if either the top-level flag or the flag inside the pagination
            // object is true. A missing pagination object counts as false.
            return AudioContentListResult(
                items = items,
                hasNext = json.optFlexibleBoolean("hasNext") ||
                    pagination?.optFlexibleBoolean("hasNext") == true,
                isGuest = json.optFlexibleBoolean("isGuest")
            )
        }
    }
}
