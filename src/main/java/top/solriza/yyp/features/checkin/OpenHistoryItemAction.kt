/*
 * A zero-argument click action that calls onOpen with the history item captured at construction.
 */
package top.solriza.yyp.features.checkin

private class OpenHistoryItemAction(
    private val onOpen: (CheckinHistoryItem) -> Unit,
    private val item: CheckinHistoryItem
) : () -> Unit {
    override fun invoke() {
        onOpen(item)
    }
}
