package top.solriza.yyp.features.profile

private class IndexedItemContentType(
    private val items: List<ProfileReceivedLikeItem>,
) : (Int) -> Any? {
    // No content type is assigned; the item is only looked up.
    override fun invoke(index: Int): Any? {
        // Still throws for an index outside items.
        items[index]
        return null
    }
}
