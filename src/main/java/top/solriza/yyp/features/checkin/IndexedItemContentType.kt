package top.solriza.yyp.features.checkin

private class IndexedItemContentType(
    private val items: List<Any?>
) : (Int) -> Any? {
    // Items share no content type; the lookup only checks the index.
    override fun invoke(index: Int): Any? {
        // An index outside items throws IndexOutOfBoundsException before null is returned.
        items[index]
        return null
    }
}
