/*
 * Looks up the entry at a grid index in items and returns that entry's content type.
 */
package top.solriza.yyp.features.vocabulary

private class AdaptiveVocabularyContentType(
    private val contentType: (VocabularyEntry) -> Any?,
    private val items: List<VocabularyEntry>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
