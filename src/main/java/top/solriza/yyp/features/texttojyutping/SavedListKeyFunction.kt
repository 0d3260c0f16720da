/*
 * Adapts an item-based key function to index-based lookup for lazy list items.
 */
package top.solriza.yyp.features.texttojyutping

internal class SavedListKeyFunction(
    private val key: (Any?) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
