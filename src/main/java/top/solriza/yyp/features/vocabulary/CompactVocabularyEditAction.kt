/*
 * Zero-argument action that calls onEdit with the entry captured at construction.
 */
package top.solriza.yyp.features.vocabulary

private class CompactVocabularyEditAction(
    private val onEdit: (VocabularyEntry) -> Unit,
    private val item: VocabularyEntry,
) : () -> Unit {
    override fun invoke() = onEdit(item)
}
