package top.solriza.yyp.features.listening

/**
 * Always yields null, but an out-of-range index still throws first.
 */
class RollingSubtitleContentType<T>(
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // No content type; the lookup still checks the index bounds.
        items[index]
        return null
    }
}
