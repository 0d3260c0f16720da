/*
 * Turns a list index into a content type by passing the item at that index to contentType.
 */
package top.solriza.yyp.features.cantonesebook

class ItemContentTypeFunction(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
