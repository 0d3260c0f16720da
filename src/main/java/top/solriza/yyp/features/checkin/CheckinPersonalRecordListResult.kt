/*
 * Parses one page of personal check-in records and the hasNext flag from a JSON response.
 */
package top.solriza.yyp.features.checkin

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleBoolean

data class CheckinPersonalRecordListResult(
    val items: List<CheckinPersonalRecord>,
    val hasNext: Boolean
) {
    companion object {
        fun fromJson(json: JSONObject): CheckinPersonalRecordListResult =
            CheckinPersonalRecordListResult(
                items = json.optJSONArray("list").toJsonObjects()
                    .map(CheckinPersonalRecord::fromJson)
                    .filter { it.checkinUuid.isNotBlank() },
                hasNext = json.optFlexibleBoolean("hasNext")
            )
    }
}
