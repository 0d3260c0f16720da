/*
 * Builds one page of check-in history from a JSON response. It takes the entries under "list"
 * together with the hasNext and isGuest flags.
 */
package top.solriza.yyp.features.checkin

import org.json.JSONObject

import top.solriza.yyp.core.network.optFlexibleBoolean

data class CheckinHistoryListResult(
    val items: List<CheckinHistoryItem>,
    val hasNext: Boolean,
    val isGuest: Boolean
) {
    companion object {
        fun fromJson(json: JSONObject): CheckinHistoryListResult {
            // Entries without a uuid are dropped
            val items = json.optJSONArray("list").toJsonObjects()
                .map { CheckinHistoryItem.fromJson(it) }
                .filter { it.uuid.isNotBlank() }
            return CheckinHistoryListResult(
                items = items,
                hasNext = json.optFlexibleBoolean("hasNext"),
                isGuest = json.optFlexibleBoolean("isGuest")
            )
        }
    }
}
