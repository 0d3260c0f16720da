/*
 * Holds one variant of a sampled test question, with an id derived from its parts. It can turn
 * itself into a vocabulary selection candidate when it has both text and a pronunciation.
 */
package top.solriza.yyp.features.crat

data class CratTestEntry(
    val sampleId: String,
    val questionNumber: Int,
    val text: String,
    val pronunciation: CratPronunciation?,
    val variantIndex: Int,
    val variantCount: Int,
) {
    /**
     * A null pronunciation leaves the last part empty, for example "s1-0-".
     */
    val id: String = "$sampleId-$variantIndex-${pronunciation?.displayText.orEmpty()}"

    val vocabularySelectionCandidate: CratVocabularySelectionCandidate?
        get() {
            val normalizedText = text.trim()
            // Whitespace runs inside the pronunciation collapse to single spaces, so "ni  hao"
            // becomes "ni hao".
            val normalizedPronunciation =
                pronunciation?.displayText?.trim()?.split(Regex("\\s+"))?.joinToString(" ").orEmpty()
            // Blank text or a missing or blank pronunciation yields no candidate.
            if (normalizedText.isBlank() || normalizedPronunciation.isBlank()) {
                return null
            }
            return CratVocabularySelectionCandidate(
                id,
                normalizedText,
                normalizedPronunciation,
            )
        }
}
