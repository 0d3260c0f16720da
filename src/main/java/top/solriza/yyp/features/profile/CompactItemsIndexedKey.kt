/*
 * Maps an index to a key built from both the index and the favorite at it.
 */
package top.solriza.yyp.features.profile

class CompactItemsIndexedKey(
    private val key: (Int, ProfileFavoriteItem) -> Any,
    private val items: List<ProfileFavoriteItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(index, items[index])
}
