/*
 * Builds each item key from its index and list item; indexes outside items throw.
 */
package top.solriza.yyp.features.listening

class RollingSubtitleKey<T>(
    private val key: (index: Int, item: T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
