/*
 * Turns a lazy-list index into a content type by applying contentType to the entry at that index.
 */
package top.solriza.yyp.features.vocabulary

private class CompactVocabularyItemContentType(
    private val contentType: (VocabularyEntry) -> Any,
    private val items: List<VocabularyEntry>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType(items[index])
}
