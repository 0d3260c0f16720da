/*
 * Bundles the VIP and product-path callbacks into one history-item handler that hands every item
 * to openHistoryItem.
 */
package top.solriza.yyp.features.checkin

internal class HistoryItemOpener(
    private val onRequireVip: () -> Unit,
    private val onOpenProductPath: (String) -> Unit
) : (CheckinHistoryItem) -> Unit {
    override fun invoke(item: CheckinHistoryItem) {
        openHistoryItem(onRequireVip, onOpenProductPath, item)
    }
}
