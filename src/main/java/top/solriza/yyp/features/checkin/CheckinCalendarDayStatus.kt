/*
 * Maps raw status strings to a fixed set of day states, with Empty as the fallback.
 */
package top.solriza.yyp.features.checkin

import java.util.Locale

enum class CheckinCalendarDayStatus(val rawValue: String) {
    Checked("checked"),
    Missed("missed"),
    Available("available"),
    Locked("locked"),
    Future("future"),
    Empty("empty");

    companion object {
        /**
         * The input is trimmed and lowercased with Locale.ROOT before matching, so " Checked "
         * gives Checked, and any unknown value gives Empty.
         */
        fun fromRaw(value: String): CheckinCalendarDayStatus =
            entries.firstOrNull { it.rawValue == value.trim().lowercase(Locale.ROOT) } ?: Empty
    }
}
