/*
 * Binds one item to a click callback, giving a handler with no arguments that reports that item.
 */
package top.solriza.yyp.features.cantonesebook

internal class CantoneseBookListItemClick(
    private val onItemClick: (CantoneseBookListItem) -> Unit,
    private val item: CantoneseBookListItem,
) : () -> Unit {
    override fun invoke() = onItemClick(item)
}
