package top.solriza.yyp.features.vocabulary

/**
 * Index lookup that always yields null; an out-of-range index still throws.
 */
private class VocabularyCategoryPickerNoKey(
    private val items: List<VocabularyCategory>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The item is still read, but no content type is assigned.
        items[index]
        return null
    }
}
