/*
 * Adapts a per-item key function to an index lookup over items.
 */
package top.solriza.yyp.features.profile

private class ItemKeyAdapter<T>(
    private val key: (item: T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
