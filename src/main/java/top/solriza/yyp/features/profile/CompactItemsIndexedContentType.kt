package top.solriza.yyp.features.profile

// Reads the item at the index, then reports no content type.
class CompactItemsIndexedContentType(
    private val items: List<ProfileFavoriteItem>,
) : (Int) -> Any? {
    /**
     * items[index] still throws for an out-of-range index, though the result is always null.
     */
    override fun invoke(index: Int): Any? = items[index].let { null }
}
