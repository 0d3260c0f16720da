/*
 * Pairs a cell id with a calendar day that may be absent.
 */
package top.solriza.yyp.features.checkin

internal data class CheckinCalendarCell(
    val id: String,
    val day: CheckinCalendarDay?
)
