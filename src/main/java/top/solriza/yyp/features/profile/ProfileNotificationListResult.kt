/*
 * Builds one page of notifications from JSON: every object in the "list" array is parsed, items
 * with a non-positive id are removed, and hasNext is read as a flexible boolean.
 */
package top.solriza.yyp.features.profile

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleBoolean

data class ProfileNotificationListResult(
    val items: List<ProfileNotificationItem>,
    val hasNext: Boolean,
) {
    companion object {
        fun fromJson(json: JSONObject): ProfileNotificationListResult =
            ProfileNotificationListResult(
                items = json.optJSONArray("list").asObjectList().map { ProfileNotificationItem.fromJson(it) }.filter { it.isValid },
                hasNext = json.optFlexibleBoolean("hasNext"),
            )
    }
}
