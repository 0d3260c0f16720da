/*
 * Adapts a two-argument key function into an index-only lookup over items.
 */
package top.solriza.yyp.features.listening

private class ItemsIndexedKey<T>(
    private val key: (Int, T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
