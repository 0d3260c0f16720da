/*
 * Turns a lazy-list index into an item key by applying key to the entry at that index.
 */
package top.solriza.yyp.features.vocabulary

private class CompactVocabularyItemKey(
    private val key: (VocabularyEntry) -> String,
    private val items: List<VocabularyEntry>
) : (Int) -> String {
    override fun invoke(index: Int): String = key(items[index])
}
