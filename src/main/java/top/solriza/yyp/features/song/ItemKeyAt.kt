/*
 * Turns an item key function into an index lookup over items.
 */
package top.solriza.yyp.features.song

class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(items[index])
}
