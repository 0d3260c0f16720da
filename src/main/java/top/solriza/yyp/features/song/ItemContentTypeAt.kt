/*
 * Turns an item content-type function into an index lookup over items.
 */
package top.solriza.yyp.features.song

class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType(items[index])
}
