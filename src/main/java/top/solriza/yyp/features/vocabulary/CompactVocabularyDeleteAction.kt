/*
 * Zero-argument action that calls onDelete with the entry captured at construction.
 */
package top.solriza.yyp.features.vocabulary

private class CompactVocabularyDeleteAction(
    private val onDelete: (VocabularyEntry) -> Unit,
    private val item: VocabularyEntry,
) : () -> Unit {
    override fun invoke() = onDelete(item)
}
