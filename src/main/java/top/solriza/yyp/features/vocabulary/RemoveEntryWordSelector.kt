/*
 * Returns the word of a pending vocabulary entry, unchanged, as a function object.
 */
package top.solriza.yyp.features.vocabulary

internal object RemoveEntryWordSelector : (VocabularyPendingEntry) -> String {
    override fun invoke(entry: VocabularyPendingEntry): String = entry.word
}
