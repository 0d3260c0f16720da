/*
 * Maps a grid index to the content type of the favorite at that index in items.
 */
package top.solriza.yyp.features.profile

class AdaptiveItemsContentType(
    private val contentType: (ProfileFavoriteItem) -> Any?,
    private val items: List<ProfileFavoriteItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
