/*
 * Holds page-size constants and small helpers for check-in data: choosing which profile value to
 * show and collecting the object elements of a JSON array.
 */
package top.solriza.yyp.features.checkin

import org.json.JSONArray
import org.json.JSONObject

import top.solriza.yyp.core.network.normalizeRemoteAssetUrl

const val CheckinHistoryPageSize = 20

const val CheckinMyRecordPageSize = 15

const val CheckinUserSubmissionPageSize = 10

fun checkinSubmissionProfileField(
    approvedValue: String,
    pendingValue: String,
    isCurrentUser: Boolean
): String {
    val approved = approvedValue.trim()
    // Other users see only the approved value, while the current user sees a non-blank pending
    // value first, so approved " A " with pending " " gives "A".
    if (!isCurrentUser) return approved
    return pendingValue.trim().ifBlank { approved }
}

fun normalizeCheckinSubmissionAvatarUrl(raw: String): String {
    return normalizeRemoteAssetUrl(raw)
}

fun JSONArray?.toJsonObjects(): List<JSONObject> {
    val array = this
    return buildList {
        // A null array yields an empty list, and elements that are not JSON objects are skipped
        // because optJSONObject returns null for them.
        if (array != null) {
            for (index in 0 until array.length()) {
                array.optJSONObject(index)?.let { add(it) }
            }
        }
    }
}
