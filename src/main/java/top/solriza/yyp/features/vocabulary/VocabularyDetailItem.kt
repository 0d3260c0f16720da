/*
 * Models one vocabulary entry read from JSON. The annotated cantonese text is split into segments,
 * and the word, the notebook romanization and the content check are all derived from those
 * segments. listFromJson keeps only entries that have content.
 */
package top.solriza.yyp.features.vocabulary

import org.json.JSONArray
import org.json.JSONObject

import top.solriza.yyp.core.network.optFlexibleString

data class VocabularyDetailItem(
    val cantonese: String,
    val meaning: String,
    val tips: String,
    val usage: List<VocabularyUsageExample>,
) {
    /**
     * Parsed once, when the instance is constructed, rather than on each read.
     */
    val segments: List<VocabularySegment> = VocabularySegment.parseAnnotatedText(cantonese)

    /**
     * Joins the segment words and falls back to the raw cantonese text when the result is blank.
     */
    val word: String
        get() = segments.joinToString(separator = "") { it.word }
            .ifBlank { cantonese }

    /**
     * Joins the segments' jyutping with spaces and trims the ends.
     */
    val pinyinForNotebook: String
        get() = segments
            .joinToString(separator = " ") { it.jyutping }
            .trim()

    val hasContent: Boolean
        get() = segments.isNotEmpty() ||
            meaning.isNotBlank() ||
            tips.isNotBlank() ||
            usage.isNotEmpty()

    companion object {
        internal fun fromJson(json: JSONObject): VocabularyDetailItem = VocabularyDetailItem(
            cantonese = json.optFlexibleString("cantonese"),
            meaning = json.optFlexibleString("meaning"),
            tips = json.optFlexibleString("tips"),
            usage = VocabularyUsageExample.listFromJson(json.optJSONArray("usage")),
        )

        internal fun listFromJson(array: JSONArray?): List<VocabularyDetailItem> = buildList {
            if (array == null) return@buildList
            for (index in 0 until array.length()) {
                // Entries that are not JSON objects are skipped, and entries with no content are
                // dropped.
                val item = array.optJSONObject(index)?.let(::fromJson) ?: continue
                if (item.hasContent) {
                    add(item)
                }
            }
        }
    }
}
