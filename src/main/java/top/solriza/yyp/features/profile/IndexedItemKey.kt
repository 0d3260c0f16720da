/*
 * Turns an (index, item) key function into an index-only one by looking up the item.
 */
package top.solriza.yyp.features.profile

private class IndexedItemKey(
    private val key: (Int, ProfileReceivedLikeItem) -> Any,
    private val items: List<ProfileReceivedLikeItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
