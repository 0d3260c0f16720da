/*
 * Represents a vocabulary word paired with its Jyutping reading, which is either parsed from
 * annotated text or read from JSON objects, and can be written back out with toJson.
 * parseAnnotatedText uses a regex to split text into pairs. It falls back to a single segment with
 * an empty reading when no pair is found. fromJson accepts either reading key, and listFromJson
 * keeps only object entries that yield a non-blank word.
 */
package top.solriza.yyp.features.vocabulary

import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleString

data class VocabularySegment(
    val word: String,
    val jyutping: String
) {
    /**
     * The reading is trimmed and lowercased, and is null unless it is letters followed by one
     * digit 1-9; for example " NGO5 " gives "ngo5", while "ngo" or "ngo0" give null.
     */
    val playableJyutping: String?
        get() = jyutping.trim()
            .lowercase(Locale.ROOT)
            .takeIf { it.matches(Regex("^[a-z]+[1-9]$")) }

    fun toJson(): JSONObject {
        return JSONObject()
            .put("word", word.trim())
            .put("jyutping", jyutping.trim())
    }

    companion object {
        // Matches "word(jyutping)" pairs, e.g. "我(ngo5)".
        private val annotatedPairRegex = Regex("""(.+?)\(([a-zA-Z]+\d?)\)""")

        fun parseAnnotatedText(source: String): List<VocabularySegment> {
            val trimmed = source.trim()
            if (trimmed.isEmpty()) {
                return emptyList()
            }
            val matches = annotatedPairRegex.findAll(trimmed).toList()
            if (matches.isEmpty()) {
                // Text with no annotation survives as one unreadable segment, so it is still
                // shown.
                return listOf(VocabularySegment(word = trimmed, jyutping = ""))
            }
            return matches.mapNotNull { match ->
                val word = match.groupValues.getOrNull(1).orEmpty().trim()
                val jyutping = match.groupValues.getOrNull(2).orEmpty().trim()
                if (word.isBlank()) {
                    null
                } else {
                    VocabularySegment(word = word, jyutping = jyutping)
                }
            }
        }

        internal fun fromJson(json: JSONObject): VocabularySegment {
            // "jyutping" takes priority over "pin", and an array value contributes only its first
            // element, so ["nei5","hou2"] gives "nei5".
            val jyutping = when (val rawPin = json.opt("jyutping") ?: json.opt("pin")) {
                is JSONArray -> rawPin.optString(0)
                null -> ""
                else -> rawPin.toString()
            }.trim()
            // A blank "word" falls back to "text".
            return VocabularySegment(
                word = json.optFlexibleString("word").ifBlank { json.optFlexibleString("text") },
                jyutping = jyutping
            )
        }

        internal fun listFromJson(array: JSONArray?): List<VocabularySegment> {
            return buildList {
                if (array != null) {
                    // Indices that hold no object, or whose word is blank, are skipped silently.
                    repeat(array.length()) { index ->
                        array.optJSONObject(index)
                            ?.let { fromJson(it) }
                            ?.takeIf { it.word.isNotBlank() }
                            ?.let { add(it) }
                    }
                }
            }
        }
    }
}
