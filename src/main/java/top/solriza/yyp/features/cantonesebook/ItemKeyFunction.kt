/*
 * Turns a list index into a key by passing the item at that index to key.
 */
package top.solriza.yyp.features.cantonesebook

class ItemKeyFunction(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
