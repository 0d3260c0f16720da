/*
 * Builds a no-argument callback that passes one fixed personal record to onOpen.
 */
package top.solriza.yyp.features.checkin

internal fun CheckinMyRecordOpenAction(
    onOpen: (CheckinPersonalRecord) -> Unit,
    item: CheckinPersonalRecord
): () -> Unit = { onOpen(item) }
