/*
 * Adapts an item-based content type function to index-based lookup for lazy list items.
 */
package top.solriza.yyp.features.texttojyutping

internal class SavedListContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
