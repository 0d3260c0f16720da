/*
 * Turns an item-based content type function into an index-based one; null results pass through
 * unchanged.
 */
package top.solriza.yyp.features.cantonesebook

internal class CantoneseBookAdaptiveListContentTypes(
    private val contentType: (CantoneseBookListItem) -> Any?,
    private val items: List<CantoneseBookListItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
