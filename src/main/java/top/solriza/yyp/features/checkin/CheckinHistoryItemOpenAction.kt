/*
 * Builds a no-argument callback that passes one fixed history item to onOpen.
 */
package top.solriza.yyp.features.checkin

internal fun CheckinHistoryItemOpenAction(
    onOpen: (CheckinHistoryItem) -> Unit,
    item: CheckinHistoryItem
): () -> Unit = { onOpen(item) }
