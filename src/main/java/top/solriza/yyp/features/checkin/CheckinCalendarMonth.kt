/*
 * Holds one month of check-in calendar data parsed from a JSON object. Scalar fields come from the
 * flexible readers, and the nested summary and day list are delegated to
 * CheckinCalendarSummary.fromJson and CheckinCalendarDay.fromJson.
 */
package top.solriza.yyp.features.checkin

import org.json.JSONObject
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString

data class CheckinCalendarMonth(
    val year: Int,
    val month: Int,
    val currentDate: String,
    val visibleDate: String,
    val isGuest: Boolean,
    val summary: CheckinCalendarSummary,
    val days: List<CheckinCalendarDay>
) {
    /**
     * The title is formatted from a string resource with year and month as arguments, and it is
     * looked up again on every read.
     */
    val monthTitle: String get() = AppStrings.get(R.string.media_a9eb0a8490fc, year, month)

    companion object {
        fun fromJson(json: JSONObject): CheckinCalendarMonth {
            // Days with a blank date are dropped after parsing, so each kept day has a non-empty
            // id. The summary receives optJSONObject's result, which is null when the key is
            // missing or not an object.
            return CheckinCalendarMonth(
                year = json.optFlexibleInt("year"),
                month = json.optFlexibleInt("month"),
                currentDate = json.optFlexibleString("currentDate"),
                visibleDate = json.optFlexibleString("visibleDate"),
                isGuest = json.optFlexibleBoolean("isGuest"),
                summary = CheckinCalendarSummary.fromJson(json.optJSONObject("summary")),
                days = json.optJSONArray("days").toJsonObjects()
                    .map { CheckinCalendarDay.fromJson(it) }
                    .filter { it.date.isNotBlank() }
            )
        }
    }
}
