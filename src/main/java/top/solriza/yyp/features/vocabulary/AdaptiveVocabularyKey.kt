/*
 * Returns the key of the entry at the given index in items.
 */
package top.solriza.yyp.features.vocabulary

private class AdaptiveVocabularyKey(
    private val key: (VocabularyEntry) -> Any,
    private val items: List<VocabularyEntry>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
