/*
 * Turns a key function of index and item into an index-only lookup over the list.
 */
package top.solriza.yyp.features.crat

class ItemsIndexedKeyMapper(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
