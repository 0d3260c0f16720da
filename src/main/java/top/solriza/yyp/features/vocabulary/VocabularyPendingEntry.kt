/*
 * A word waiting for batch submission, with its segment readings, category UUIDs and a note.
 */
package top.solriza.yyp.features.vocabulary

import kotlin.collections.emptySet

data class VocabularyPendingEntry(
    val id: String,
    val word: String,
    val segments: List<VocabularyPendingSegment>,
    val categoryUuids: Set<String> = emptySet(),
    val note: String = "",
) {
    /**
     * Each segment is sent with its primary reading, and the note is cut to its first 50
     * characters.
     */
    fun toBatchInput(): VocabularyBatchInput =
        VocabularyBatchInput(
            word = word,
            segments = segments.map { it.toSegment() },
            categories = categoryUuids,
            note = note.take(50),
        )
}
