/*
 * Zero-argument action that calls onPlay with the entry captured at construction.
 */
package top.solriza.yyp.features.vocabulary

private class CompactVocabularyPlayAction(
    private val onPlay: (VocabularyEntry) -> Unit,
    private val item: VocabularyEntry,
) : () -> Unit {
    override fun invoke() = onPlay(item)
}
