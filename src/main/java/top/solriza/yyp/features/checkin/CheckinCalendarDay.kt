/*
 * Holds one check-in calendar day read from a JSON object. Text fields come through the flexible
 * string reader and flags through the flexible boolean reader. The raw status string is mapped by
 * CheckinCalendarDayStatus.fromRaw. Derived properties give the day's id and whether it can open a
 * detail view.
 */
package top.solriza.yyp.features.checkin

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleString

data class CheckinCalendarDay(
    val date: String,
    val status: CheckinCalendarDayStatus,
    val checkinId: String,
    val checked: Boolean,
    val needVip: Boolean,
    val showVipBadge: Boolean,
    val canMakeup: Boolean,
    val isToday: Boolean,
    val isPast: Boolean,
    val isFuture: Boolean,
    val title: String,
    val chinese: String,
    val accessToken: String
) {
    /**
     * The date string is the id, so two days with the same date share an id.
     */
    val id: String get() = date
    /**
     * True only when checkinId is non-blank and the status is Checked, Missed or Available. A
     * Missed day with a blank checkinId gives false, and a Locked, Future or Empty day always
     * gives false.
     */
    val canOpenDetail: Boolean
        get() = checkinId.isNotBlank() && status in setOf(
            CheckinCalendarDayStatus.Checked,
            CheckinCalendarDayStatus.Missed,
            CheckinCalendarDayStatus.Available
        )

    companion object {
        fun fromJson(json: JSONObject): CheckinCalendarDay {
            // The checkinID key is read only when the checkinId value is blank.
            val checkinId = json.optFlexibleString("checkinId").ifBlank { json.optFlexibleString("checkinID") }
            return CheckinCalendarDay(
                date = json.optFlexibleString("date"),
                status = CheckinCalendarDayStatus.fromRaw(json.optFlexibleString("status")),
                checkinId = checkinId,
                checked = json.optFlexibleBoolean("checked"),
                needVip = json.optFlexibleBoolean("needVip"),
                showVipBadge = json.optFlexibleBoolean("showVipBadge"),
                canMakeup = json.optFlexibleBoolean("canMakeup"),
                isToday = json.optFlexibleBoolean("isToday"),
                isPast = json.optFlexibleBoolean("isPast"),
                isFuture = json.optFlexibleBoolean("isFuture"),
                title = json.optFlexibleString("title"),
                chinese = json.optFlexibleString("chinese"),
                accessToken = json.optFlexibleString("accessToken")
            )
        }
    }
}
