/*
 * Wraps one personal check-in entry from a JSON object and derives display texts from it, falling
 * back to localized strings when the title or date is blank. The date-based properties all read
 * the raw date split on hyphens through dateParts, which is recomputed on each access.
 */
package top.solriza.yyp.features.checkin

import org.json.JSONObject
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleString

data class CheckinPersonalRecord(
    val checkinUuid: String,
    val submissionUuid: String,
    val date: String,
    val chinese: String,
    val hasNewAnswer: Boolean
) {
    /**
     * The submission uuid wins, and the check-in uuid is used only when it is blank.
     */
    val id: String
        get() = submissionUuid.ifBlank { checkinUuid }

    val displayTitle: String
        get() = chinese.ifBlank { AppStrings.get(R.string.media_a8c37aea0b03) }

    val displayDate: String
        get() = if (date.isBlank()) {
            AppStrings.get(R.string.media_3ac87954e66f)
        } else {
            AppStrings.get(R.string.media_3d4268cbcae4, date)
        }

    /**
     * "2024-05-06" gives "2024"; "24-05-06" fails the four-character check and falls back.
     */
    val issueYearText: String
        get() = dateParts.firstOrNull()?.takeIf { it.length == 4 } ?: AppStrings.get(R.string.media_389372a58a16)

    /**
     * "2024-05-06" gives "05/06"; a date with fewer than three parts is shown raw, or as "--/--"
     * when blank.
     */
    val issueMonthDayText: String
        get() = if (dateParts.size >= 3) {
            "${dateParts[1]}/${dateParts[2]}"
        } else {
            date.ifBlank { "--/--" }
        }

    val issueAccessibilityText: String
        get() = if (date.isBlank()) {
            AppStrings.get(R.string.media_3ac87954e66f)
        } else {
            AppStrings.get(R.string.media_a9f19e079fa5, date)
        }

    /**
     * A blank date splits into one empty string, so the year fallback comes from the length check,
     * not from firstOrNull.
     */
    private val dateParts: List<String>
        get() = date.split("-")

    companion object {
        fun fromJson(json: JSONObject): CheckinPersonalRecord =
            CheckinPersonalRecord(
                checkinUuid = json.optFlexibleString("uuid"),
                submissionUuid = json.optFlexibleString("userCheckinId"),
                date = json.optFlexibleString("date"),
                chinese = json.optFlexibleString("chinese"),
                hasNewAnswer = json.optFlexibleBoolean("newAnswer")
            )
    }
}
