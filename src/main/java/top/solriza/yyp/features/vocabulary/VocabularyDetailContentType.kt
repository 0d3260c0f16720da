package top.solriza.yyp.features.vocabulary

private class VocabularyDetailContentType(
    private val items: List<VocabularyDetailItem>,
) : (Int) -> Any? {
    // All items share the default (null) content type.
    override fun invoke(index: Int): Any? {
        // An out-of-range index still throws here before null is returned.
        items[index]
        return null
    }
}
