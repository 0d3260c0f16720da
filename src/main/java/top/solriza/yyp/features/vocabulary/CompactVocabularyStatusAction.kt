/*
 * Status callback that passes the captured entry and the next status string to onStatusChange.
 */
package top.solriza.yyp.features.vocabulary

private class CompactVocabularyStatusAction(
    private val onStatusChange: (VocabularyEntry, String) -> Unit,
    private val item: VocabularyEntry,
) : (String) -> Unit {
    override fun invoke(next: String) = onStatusChange(item, next)
}
