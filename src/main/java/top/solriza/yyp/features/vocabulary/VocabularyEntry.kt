/*
 * Holds one vocabulary item parsed from JSON, with derived display labels for its status and
 * categories. Parsing goes through listFromJson, which builds each item with fromJson. fromJson
 * normalizes the status, so stored entries hold only NEW or MASTERED. The labels are read from
 * AppStrings on every access, not stored.
 */
package top.solriza.yyp.features.vocabulary

import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.optFlexibleString

data class VocabularyEntry(
    val uuid: String,
    val word: String,
    val status: String,
    val segments: List<VocabularySegment>,
    val categories: List<VocabularyCategory>,
    val note: String,
    val updatedAt: String = ""
) {
    /**
     * Any status other than MASTERED, including blank or unknown values, shows the unmastered
     * label.
     */
    val statusLabel: String
        get() = if (normalizedStatus(status) == STATUS_MASTERED) {
            AppStrings.get(R.string.learning_filter_mastered)
        } else {
            AppStrings.get(R.string.learning_filter_unmastered)
        }

    /**
     * Display names are joined with "、"; if the result is blank, for example with no categories, a
     * fallback string is shown.
     */
    val categoryLabel: String
        get() = categories.joinToString("、") { it.displayName }
            .ifBlank { AppStrings.get(R.string.learning_vocabulary_components_b28f13ea) }

    companion object {
        const val STATUS_NEW = "NEW"
        const val STATUS_MASTERED = "MASTERED"

        /**
         * Trims and uppercases with Locale.ROOT before comparing, so " mastered " gives MASTERED,
         * while "UNMASTERED" or "" gives NEW.
         */
        fun normalizedStatus(status: String): String {
            return when (status.trim().uppercase(Locale.ROOT)) {
                STATUS_MASTERED -> STATUS_MASTERED
                else -> STATUS_NEW
            }
        }

        /**
         * Segments and categories are parsed from possibly missing arrays, which are passed on as
         * null.
         */
        internal fun fromJson(json: JSONObject) = VocabularyEntry(
            uuid = json.optFlexibleString("uuid"),
            word = json.optFlexibleString("word"),
            status = normalizedStatus(json.optFlexibleString("status")),
            segments = VocabularySegment.listFromJson(json.optJSONArray("segments")),
            categories = VocabularyCategory.listFromJson(json.optJSONArray("categories")),
            note = json.optFlexibleString("note"),
            updatedAt = json.optFlexibleString("updatedAt")
        )

        /**
         * A null array gives an empty list, and elements that are not JSON objects are skipped
         * because optJSONObject returns null for them.
         */
        internal fun listFromJson(array: JSONArray?): List<VocabularyEntry> {
            val entries = mutableListOf<VocabularyEntry>()
            if (array == null) return entries
            for (index in 0 until array.length()) {
                array.optJSONObject(index)?.let { json ->
                    // Entries without an id or a word are skipped.
                    VocabularyEntry.fromJson(json)
                        .takeIf { it.uuid.isNotBlank() && it.word.isNotBlank() }
                        ?.let(entries::add)
                }
            }
            return entries
        }
    }
}
