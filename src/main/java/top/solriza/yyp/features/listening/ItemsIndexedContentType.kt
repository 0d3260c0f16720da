package top.solriza.yyp.features.listening

private class ItemsIndexedContentType<T>(
    private val items: List<T?>,
) : (Int) -> Any? {
    /**
     * An out-of-range index still throws, and null is returned for every index.
     */
    override fun invoke(index: Int): Any? {
        // The item is read but no content type is assigned.
        items[index]
        return null
    }
}
