/*
 * Exposes a function reference that reads a history item's id property.
 */
package top.solriza.yyp.features.checkin

internal val CheckinHistoryItemIdSelector: (CheckinHistoryItem) -> String = CheckinHistoryItem::id
