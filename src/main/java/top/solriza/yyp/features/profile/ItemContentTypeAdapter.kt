/*
 * Adapts a per-item content-type function to an index-based one by looking up items[index].
 */
package top.solriza.yyp.features.profile

private class ItemContentTypeAdapter<T>(
    private val contentType: (item: T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
