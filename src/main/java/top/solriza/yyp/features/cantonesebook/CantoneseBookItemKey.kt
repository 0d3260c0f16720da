package top.solriza.yyp.features.cantonesebook

/**
 * Lazy-list item key: passes the index and the item at that index to [key].
 */
class CantoneseBookItemKey(
    private val key: Function2<Int, Any?, Any?>,
    private val items: List<*>,
) : Function1<Int, Any?> {
    /**
     * An out-of-range index throws before the key function runs.
     */
    override fun invoke(index: Int): Any? = key.invoke(index, items[index])
}
