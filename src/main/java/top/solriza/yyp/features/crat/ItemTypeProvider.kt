package top.solriza.yyp.features.crat

private class ItemTypeProvider(
    private val items: List<Any?>
) : (Int) -> Any? {
    // Every item shares the default (null) content type; the item is still read.
    override fun invoke(index: Int): Any? {
        // An index outside items still throws here.
        items[index]
        return null
    }
}
