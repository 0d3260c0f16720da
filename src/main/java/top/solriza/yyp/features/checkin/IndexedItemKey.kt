/*
 * Builds a grid key from an index by passing both the index and its item to key.
 */
package top.solriza.yyp.features.checkin

private class IndexedItemKey(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
