/*
 * Describes one vocabulary entry and serializes it to JSON.
 */
package top.solriza.yyp.features.vocabulary

import org.json.JSONArray
import org.json.JSONObject

data class VocabularyBatchInput(
    val word: String,
    val segments: List<VocabularySegment>,
    val categories: Set<String>,
    val note: String,
) {
    /**
     * Status is always NEW, blank categories are dropped, and the note is trimmed first, then cut
     * to 50 characters.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("word", word.trim())
        .put("segments", JSONArray().apply { segments.forEach { put(it.toJson()) } })
        .put("status", "NEW")
        .put("categories", JSONArray().apply {
            categories.filter { it.isNotBlank() }.forEach(::put)
        })
        .put("note", note.trim().take(50))
}
