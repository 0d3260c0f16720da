/*
 * Builds a course list result from JSON: each object in the "list" array becomes a ZiCourseItem,
 * and isGuest is read with optFlexibleBoolean.
 */
package top.solriza.yyp.features.zicourse

import org.json.JSONObject

import top.solriza.yyp.core.network.optFlexibleBoolean

data class ZiCourseListResult(
    val items: List<ZiCourseItem>,
    val isGuest: Boolean,
) {
    companion object {
        fun fromJson(json: JSONObject): ZiCourseListResult =
            ZiCourseListResult(
                items = json.optJSONArray("list").jsonObjects().map(ZiCourseItem::fromJson),
                isGuest = json.optFlexibleBoolean("isGuest"),
            )
    }
}
