package top.solriza.yyp.features.crat

class ItemsIndexedTypeMapper(
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // This read makes an out-of-range index throw, matching the key and span mappers.
        items[index]
        // No content type is given, so every item gets the default one.
        return null
    }
}
