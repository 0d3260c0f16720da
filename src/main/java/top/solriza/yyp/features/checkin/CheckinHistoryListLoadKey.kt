/*
 * Keys a history list load. Two keys are equal only when owner, filter and sort all match.
 */
package top.solriza.yyp.features.checkin

internal data class CheckinHistoryListLoadKey(
    val ownerKey: String,
    val filter: CheckinHistoryFilter,
    val sort: CheckinHistorySort
)
