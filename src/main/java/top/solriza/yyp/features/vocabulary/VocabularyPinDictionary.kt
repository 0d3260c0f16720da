/*
 * Looks up candidate "pins" for words in a JSON asset and turns typed text into pending entries,
 * each split into segments that carry those candidates. buildEntry tokenizes a word, gives each
 * token its dictionary options (or the token itself), and selects prefilled pins only when their
 * count matches. syncEntries rebuilds the list from multiline input and reuses existing entries by
 * word, so their earlier selections survive. The asset is parsed once, on the first lookup; if it
 * fails to load, every token falls back to itself.
 */
package top.solriza.yyp.features.vocabulary

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

class VocabularyPinDictionary(
    context: Context,
) {
    private val applicationContext: Context = context.applicationContext
    /**
     * Kotlin's default lazy is synchronized, so concurrent first lookups still parse the asset
     * only once.
     */
    private val values: Map<String, List<String>> by lazy { load() }

    fun pins(word: String): List<String> = values[word].orEmpty()

    fun buildEntry(
        word: String,
        prefilledPinyin: String = "",
        categoryUuids: Set<String> = emptySet(),
    ): VocabularyPendingEntry {
        val segments = tokenize(word)
            .map { token ->
                val options = pins(token).ifEmpty { listOf(token) }
                VocabularyPendingSegment(word = token, pins = options)
            }
            .toMutableList()

        // Prefilled pins are only applied when they line up one-to-one with the segments.
        val prefilled = parsePrefilledPinyin(prefilledPinyin)
        // Example: "你好" tokenizes to two segments, while prefilled "p1 p2 p3" parses to three
        // pins, so none are selected.
        if (prefilled.size == segments.size) {
            prefilled.forEachIndexed { index, pin ->
                segments[index] = segments[index].select(pin)
            }
        }

        return VocabularyPendingEntry(
            id = UUID.randomUUID().toString(),
            word = word,
            segments = segments,
            categoryUuids = categoryUuids,
        )
    }

    fun syncEntries(
        input: String,
        existing: List<VocabularyPendingEntry>,
    ): List<VocabularyPendingEntry> = syncEntries(input, existing, emptySet())

    fun buildPrefilledEntries(
        words: String,
        pinyin: String,
        categoryUuids: Set<String> = emptySet(),
    ): List<VocabularyPendingEntry> {
        return alignedPrefillLines(words, pinyin)
            .map { (word, pin) -> buildEntry(word, pin, categoryUuids) }
    }

    fun syncEntries(
        input: String,
        existing: List<VocabularyPendingEntry>,
        categoryUuids: Set<String>,
    ): List<VocabularyPendingEntry> {
        // Each word maps to a queue of prior entries, so duplicate input lines consume them in
        // turn: two lines "a" with one existing "a" reuse it once and build a fresh entry for the
        // second.
        val reusableByWord = existing
            .groupBy { it.word }
            .mapValues { entries -> entries.value.toMutableList() }
        return input
            .lineSequence()
            .map { rawLine -> rawLine.trim().take(MAX_WORD_LENGTH) }
            .filter { it.isNotBlank() }
            .take(MAX_ENTRIES)
            .map { word ->
                val reusableEntry = reusableByWord[word]?.removeFirstOrNull()
                // A reused entry keeps its own id, segments and categories, and categoryUuids
                // applies only to newly built entries.
                reusableEntry ?: buildEntry(word, categoryUuids = categoryUuids)
            }
            .toList()
    }

    private fun load(): Map<String, List<String>> {
        // A missing asset or malformed JSON yields an empty map rather than an exception.
        return runCatching {
            val json = applicationContext.assets.open(ASSET_NAME).bufferedReader(Charsets.UTF_8).use { reader -> reader.readText() }
            val jsonObject = JSONObject(json)
            buildMap {
                val iterator = jsonObject.keys()
                while (iterator.hasNext()) {
                    val word = iterator.next()
                    val options = jsonObject.optJSONArray(word)?.toStringList().orEmpty()
                    // Blank keys and keys with no usable options are skipped, so pins() returns an
                    // empty list for them.
                    if (word.isNotBlank() && options.isNotEmpty()) {
                        put(word, options)
                    }
                }
            }
        }.getOrElse { emptyMap() }
    }

    companion object {
        const val MAX_ENTRIES = 20
        const val MAX_WORD_LENGTH = 10
        const val MAX_NOTE_LENGTH = 50

        private const val ASSET_NAME = "LongTextJyutpingPinDict.json"

        /**
         * Runs of ASCII letters, digits and '_' form one token, and every other non-whitespace
         * character is its own token. Since && binds tighter than ||, '_' always joins the run:
         * "a_1 中x" gives ["a_1", "中", "x"].
         */
        internal fun tokenize(word: String): List<String> {
            val tokens = mutableListOf<String>()
            val ascii = StringBuilder()
            fun flushAscii() {
                if (ascii.isNotEmpty()) {
                    tokens += ascii.toString()
                    ascii.clear()
                }
            }

            word.forEach { char ->
                if (char.isLetterOrDigit() && char.code < 128 || char == '_') {
                    ascii.append(char)
                } else {
                    flushAscii()
                    if (!char.isWhitespace()) {
                        tokens += char.toString()
                    }
                }
            }
            flushAscii()
            return tokens
        }

        internal fun parsePrefilledPinyin(raw: String): List<String> {
            val trimmed = raw.trim()
            if (trimmed.isBlank()) return emptyList()
            // Accepts "word(pin)" pairs first, then falls back to whitespace-separated pins.
            val bracketed = Regex("[^()\\s]+?\\(([^()\\s]+)\\)")
                .findAll(trimmed)
                .map { it.groupValues[1] }
                .toList()
            if (bracketed.isNotEmpty()) return bracketed
            return trimmed.split(Regex("\\s+")).filter { it.isNotBlank() }
        }

        internal fun alignedPrefillLines(
            words: String,
            pinyin: String,
        ): List<Pair<String, String>> {
            // Words and pins pair by line index. A blank word line is skipped but still uses up
            // its pinyin line, and a missing pinyin line pairs as "".
            val wordLines = words.split(Regex("\\r?\\n"))
            val pinyinLines = pinyin.split(Regex("\\r?\\n"))
            return buildList {
                wordLines.forEachIndexed { index, rawWord ->
                    val word = rawWord.trim().take(MAX_WORD_LENGTH)
                    if (word.isBlank()) return@forEachIndexed
                    add(word to pinyinLines.getOrNull(index).orEmpty().trim())
                    // Collection stops once MAX_ENTRIES pairs exist, and later lines are ignored.
                    if (size == MAX_ENTRIES) return@buildList
                }
            }
        }

        private fun JSONArray.toStringList(): List<String> {
            // Trims each element, drops blanks, and removes duplicates while keeping the first
            // occurrence's order.
            return (0 until length())
                .mapNotNull { index -> optString(index).trim().takeIf(String::isNotBlank) }
                .distinct()
        }
    }
}
