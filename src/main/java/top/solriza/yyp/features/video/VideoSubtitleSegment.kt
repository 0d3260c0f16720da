/*
 * Builds one subtitle line from JSON: the word list is parsed into VideoSubtitleWord entries, then
 * normalizeWords folds punctuation-only entries into neighbouring words before words without
 * content are dropped. plainText and hasContent rebuild the line from the words' display text when
 * any words survive, falling back to the segment's own text otherwise.
 */
package top.solriza.yyp.features.video

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleString

data class VideoSubtitleSegment(
    val id: String,
    val text: String,
    val translation: String,
    val words: List<VideoSubtitleWord>
) {
    val hasContent: Boolean get() = plainText.isNotBlank() || translation.isNotBlank()

    val plainText: String
        get() = if (words.isEmpty()) text else words.joinToString("") { it.displayText }

    /**
     * The sentence translation wins; when it is blank, the first word with a non-blank translation
     * supplies it, and with none the result is empty.
     */
    val annotationText: String
        get() = translation.ifBlank { words.firstNotNullOfOrNull { it.translation.takeIf { word -> word.isNotBlank() } }.orEmpty() }

    companion object {
        fun fromJson(json: JSONObject): VideoSubtitleSegment {
            val rawWords = json.optJSONArray("words").toJsonObjects().map(VideoSubtitleWord::fromJson)
            return VideoSubtitleSegment(
                id = json.optFlexibleString("id").ifBlank { json.hashCode().toString() },
                text = json.optFlexibleString("text").ifBlank { json.optFlexibleString("cn") },
                translation = json.optFlexibleString("translation"),
                words = normalizeWords(rawWords).filter { it.hasContent }
            )
        }

        /**
         * Merges punctuation-only entries into their neighbours: leading punctuation is carried
         * over to the next word, trailing punctuation is appended to the previous one.
         */
        private fun normalizeWords(rawWords: List<VideoSubtitleWord>): List<VideoSubtitleWord> {
            val normalized = mutableListOf<VideoSubtitleWord>()
            var leadingCarry = ""
            // Punctuation-only entries have blank text, pinyin and translation. Their leading part
            // is held for the next real word, and their trailing part goes onto the previous word,
            // or into the carry when no word precedes it. For example, the entries "(", 你 and ","
            // become one word "(你,".
            rawWords.filter { it.hasContent }.forEach { word ->
                if (word.text.isBlank() && word.pinyin.isBlank() && word.translation.isBlank()) {
                    leadingCarry += word.leadingPunctuation
                    if (word.trailingPunctuation.isNotBlank()) {
                        val previous = normalized.removeLastOrNull()
                        if (previous != null) {
                            normalized.add(previous.copy(trailingPunctuation = previous.trailingPunctuation + word.trailingPunctuation))
                        } else {
                            leadingCarry += word.trailingPunctuation
                        }
                    }
                    return@forEach
                }
                if (leadingCarry.isBlank()) {
                    normalized.add(word)
                } else {
                    normalized.add(word.copy(leadingPunctuation = leadingCarry + word.leadingPunctuation))
                    leadingCarry = ""
                }
            }
            // Punctuation still in the carry after the last real word becomes that word's trailing
            // punctuation; with no words at all it is dropped.
            if (leadingCarry.isNotBlank()) {
                normalized.removeLastOrNull()?.let { word ->
                    normalized.add(word.copy(trailingPunctuation = word.trailingPunctuation + leadingCarry))
                }
            }
            return normalized
        }

    }
}
