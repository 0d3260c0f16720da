package top.solriza.yyp.features.cantonesebook

/**
 * Lazy-list content type: the items carry no content type.
 */
class CantoneseBookItemContentType(
    private val items: List<*>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // The lookup still throws for an out-of-range index, and the content type is always null.
        items[index]
        return null
    }
}
