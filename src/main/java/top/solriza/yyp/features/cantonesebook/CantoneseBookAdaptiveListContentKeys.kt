/*
 * Turns an item-based key function into an index-based one by looking up the item at that index in
 * the captured list.
 */
package top.solriza.yyp.features.cantonesebook

internal class CantoneseBookAdaptiveListContentKeys(
    private val key: (CantoneseBookListItem) -> Any,
    private val items: List<CantoneseBookListItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
