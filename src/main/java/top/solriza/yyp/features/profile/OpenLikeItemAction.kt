/*
 * Binds an item to onOpen, giving a no-argument click handler.
 */
package top.solriza.yyp.features.profile

internal class OpenLikeItemAction(
    private val onOpen: (ProfileReceivedLikeItem) -> Unit,
    private val item: ProfileReceivedLikeItem,
) : () -> Unit {
    override fun invoke() = onOpen(item)
}
