/*
 * Derives the content type for an index by applying contentType to the item at that index.
 */
package top.solriza.yyp.features.checkin

private class ItemContentTypeOf(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
