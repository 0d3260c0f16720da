package top.solriza.yyp.features.listening

internal class AlignedTranscriptContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Always returns null; an out-of-range index still throws.
     */
    override fun invoke(index: Int): Any? {
        // No content type is used; the lookup only touches the item at the index.
        items[index]
        return null
    }
}
