/*
 * Identifies one month's calendar load for an owner, compared by value equality.
 */
package top.solriza.yyp.features.checkin

internal data class CheckinHistoryCalendarLoadKey(
    val ownerKey: String,
    val year: Int,
    val month: Int,
)
