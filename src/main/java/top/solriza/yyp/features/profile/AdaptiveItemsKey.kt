/*
 * Maps an index to the key computed for the favorite at that index in items.
 */
package top.solriza.yyp.features.profile

class AdaptiveItemsKey(
    private val key: (ProfileFavoriteItem) -> Any,
    private val items: List<ProfileFavoriteItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
