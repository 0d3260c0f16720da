/*
 * Parses a calendar summary of four day counts from a JSON object. Each count is read through
 * optFlexibleInt and clamped to zero or above, so a null or partial object still yields a summary.
 */
package top.solriza.yyp.features.checkin

import org.json.JSONObject

import top.solriza.yyp.core.network.optFlexibleInt

data class CheckinCalendarSummary(
    val checkedDays: Int,
    val missedDays: Int,
    val availableDays: Int,
    val lockedDays: Int,
) {
    companion object {
        fun fromJson(json: JSONObject?): CheckinCalendarSummary {
            // A null argument becomes an empty object, so every count is what optFlexibleInt gives
            // for a missing key.
            val value = json ?: JSONObject()
            // Negative counts are raised to zero, e.g. -3 checked days becomes 0.
            return CheckinCalendarSummary(
                checkedDays = value.optFlexibleInt("checkedDays").coerceAtLeast(0),
                missedDays = value.optFlexibleInt("missedDays").coerceAtLeast(0),
                availableDays = value.optFlexibleInt("availableDays").coerceAtLeast(0),
                lockedDays = value.optFlexibleInt("lockedDays").coerceAtLeast(0),
            )
        }
    }
}
