/*
 * Builds a lazy-list key for an index by passing the index and its item to the supplied key
 * function.
 */
package top.solriza.yyp.features.crat

private class CratWordKeyProvider(
    private val key: (Int, CratWordItem) -> Any,
    private val items: List<CratWordItem>,
) : (Int) -> Any {

    /**
     * Throws when index is outside items.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
