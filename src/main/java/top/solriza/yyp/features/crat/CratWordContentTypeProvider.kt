/*
 * Gives every word row a null content type, so all rows count as one kind; an index past the end
 * of items throws.
 */
package top.solriza.yyp.features.crat

private class CratWordContentTypeProvider(
    private val items: List<CratWordItem>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
