/*
 * Turns one subtitle sentence from JSON into a segment and derives its display text, a sentence
 * annotation and a content check from its words. fromJson reads each field with fallback keys and
 * parses every word through AudioSubtitleWord.fromJson. normalizedWords then folds
 * punctuation-only entries into the neighbouring real words, and a final filter drops entries that
 * have neither text nor punctuation.
 */
package top.solriza.yyp.features.audio

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleString
import top.solriza.yyp.features.crat.toJsonObjectList

data class AudioSubtitleSegment(
    val id: String,
    val text: String,
    val translation: String,
    val words: List<AudioSubtitleWord>,
) {
    /**
     * Joins each word's displayText with no separator, so punctuation attached to words shows;
     * e.g. "你" and "好" with trailing "。" give "你好。". With no words, the raw sentence text is used.
     */
    val plainText: String
        get() = if (words.isEmpty()) text else words.joinToString(separator = "") { it.displayText }

    /**
     * Uses the sentence translation, else the first non-blank word translation, else an empty
     * string.
     */
    val annotationText: String
        get() = translation.ifBlank { words.firstOrNull { it.translation.isNotBlank() }?.translation.orEmpty() }

    val hasContent: Boolean get() = plainText.isNotBlank() || translation.isNotBlank()

    companion object {
        fun fromJson(json: JSONObject): AudioSubtitleSegment {
            // The sentence text falls back to the "cn" key when "text" is blank.
            val text = json.optFlexibleString("text").ifBlank { json.optFlexibleString("cn") }
            // A blank id is replaced by the JSON object's hashCode as a string.
            return AudioSubtitleSegment(
                id = json.optFlexibleString("id").ifBlank { json.hashCode().toString() },
                text = text,
                translation = json.optFlexibleString("translation"),
                words = normalizedWords(json.optJSONArray("words").toJsonObjectList().map(AudioSubtitleWord::fromJson))
                    .filter { it.hasContent },
            )
        }

        // A word with blank text, pinyin and translation counts as punctuation only. Its leading
        // punctuation waits for the next real word, and its trailing punctuation joins the
        // previous word. E.g. ["你", {trailing "，"}, "好"] becomes "你，" and "好".
        private fun normalizedWords(rawWords: List<AudioSubtitleWord>): List<AudioSubtitleWord> {
            val words = mutableListOf<AudioSubtitleWord>()
            var pendingLeadingPunctuation = ""
            rawWords.filter { it.hasContent }.forEach { word ->
                if (word.text.isBlank() && word.pinyin.isBlank() && word.translation.isBlank()) {
                    pendingLeadingPunctuation += word.leadingPunctuation
                    if (word.trailingPunctuation.isNotBlank()) {
                        // Words are immutable, so the last word is removed and a changed copy is
                        // added back.
                        val lastWord = words.removeLastOrNull()
                        if (lastWord == null) {
                            // With no earlier word, trailing punctuation is held as leading
                            // punctuation for the next word.
                            pendingLeadingPunctuation += word.trailingPunctuation
                        } else {
                            words.add(lastWord.copy(trailingPunctuation = lastWord.trailingPunctuation + word.trailingPunctuation))
                        }
                    }
                    return@forEach
                }
                if (pendingLeadingPunctuation.isNotBlank()) {
                    words.add(word.copy(leadingPunctuation = pendingLeadingPunctuation + word.leadingPunctuation))
                    pendingLeadingPunctuation = ""
                } else {
                    words.add(word)
                }
            }
            // Punctuation still pending after the loop goes onto the last word's trailing side. If
            // there are no words, it is dropped.
            if (pendingLeadingPunctuation.isNotBlank()) {
                words.removeLastOrNull()?.let { lastWord ->
                    words.add(lastWord.copy(trailingPunctuation = lastWord.trailingPunctuation + pendingLeadingPunctuation))
                }
            }
            return words
        }

    }
}
