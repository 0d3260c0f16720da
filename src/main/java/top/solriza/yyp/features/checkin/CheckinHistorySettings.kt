/*
 * Bundles the history display mode, filter, sort order and calendar year and month into one
 * comparable value.
 */
package top.solriza.yyp.features.checkin

data class CheckinHistorySettings(
    val displayMode: CheckinHistoryDisplayMode,
    val filter: CheckinHistoryFilter,
    val sort: CheckinHistorySort,
    val calendarYear: Int,
    val calendarMonth: Int
)
