/*
 * Turns a grid index into the content type of the item at that index.
 */
package top.solriza.yyp.features.profile

internal class AppearanceItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
