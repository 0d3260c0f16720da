/*
 * Parses a check-in submission list response into the submissions, paging and guest flags, and the
 * current user's own submission uuid.
 */
package top.solriza.yyp.features.checkin

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleBoolean

data class CheckinUserSubmissionListResult(
    val items: List<CheckinUserSubmission>,
    val hasNext: Boolean,
    val isGuest: Boolean,
    val isSubmitted: Boolean,
    val submissionUuid: String,
    val allowDelete: Boolean
) {
    companion object {
        fun fromJson(json: JSONObject): CheckinUserSubmissionListResult {
            // Entries with a blank uuid are dropped before the current user's entry is looked up.
            val items = json.optJSONArray("list")
                .toJsonObjects()
                .map { CheckinUserSubmission.fromJson(it) }
                .filter { it.uuid.isNotBlank() }
            // Only the first entry flagged as the current user's counts; if there is none,
            // submissionUuid is empty.
            val submission = items.firstOrNull { it.isCurrentUser }
            val submissionUuid = submission?.uuid.orEmpty()
            // isSubmitted is true if the checkined flag is set or the list holds the user's own
            // entry.
            return CheckinUserSubmissionListResult(
                items = items,
                hasNext = json.optFlexibleBoolean("hasNext"),
                isGuest = json.optFlexibleBoolean("isGuest"),
                isSubmitted = json.optFlexibleBoolean("checkined") || submissionUuid.isNotBlank(),
                submissionUuid = submissionUuid,
                allowDelete = json.optFlexibleBoolean("allowDelete")
            )
        }
    }
}
