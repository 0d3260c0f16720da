/*
 * Gets a key for an index by passing it and items[index] to key.
 */
package top.solriza.yyp.features.crat

private class ItemKeyProvider(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any = key(index, items[index])
}
