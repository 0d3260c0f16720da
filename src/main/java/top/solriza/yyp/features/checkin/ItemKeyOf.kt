/*
 * Maps an index to a key by applying key to its item.
 */
package top.solriza.yyp.features.checkin

private class ItemKeyOf(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
