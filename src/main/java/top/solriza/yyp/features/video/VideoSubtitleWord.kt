/*
 * Parses one subtitle word from JSON and exposes what a subtitle line renders: the display text
 * with its punctuation, and the first pinyin reading. Segment parsing calls fromJson for each word
 * and then merges punctuation-only words. That merging relies on hasContent, which ignores pinyin
 * and translation.
 */
package top.solriza.yyp.features.video

import org.json.JSONArray
import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleString

data class VideoSubtitleWord(
    val id: String,
    val text: String,
    val pinyin: String,
    val translation: String,
    val leadingPunctuation: String,
    val trailingPunctuation: String
) {
    val hasContent: Boolean
        get() = text.isNotBlank() || leadingPunctuation.isNotBlank() || trailingPunctuation.isNotBlank()

    val displayText: String
        get() = leadingPunctuation + text + trailingPunctuation

    /**
     * Takes the reading before the first slash, so "hǎo/hào" gives "hǎo"; without a slash the
     * whole pinyin is kept, trimmed.
     */
    val primaryPinyin: String
        get() = pinyin.substringBefore("/").trim()

    companion object {
        fun fromJson(json: JSONObject): VideoSubtitleWord {
            val punctuation = json.optFlexibleString("punctuation")
            // Lowercased so position matching ignores case; any value other than before or after
            // leaves the split result in use.
            val position = json.optFlexibleString("punctuationPosition").lowercase()
            val splitPunctuation = VideoSubtitlePunctuation.split(punctuation)
            // Explicit and alternate field names win; only when all are blank is the generic
            // punctuation used, whole on the side its position names (none on the other side),
            // otherwise split.
            return VideoSubtitleWord(
                id = json.optFlexibleString("id").ifBlank { json.hashCode().toString() },
                text = json.optFlexibleString("text"),
                pinyin = json.optFlexibleString("pinyin").ifBlank { json.optJSONArray("pinyinArr").firstString() },
                translation = json.optFlexibleString("translation"),
                leadingPunctuation = json.optFlexibleString("leadingPunctuation")
                    .ifBlank { json.optFlexibleString("punctuationBefore") }
                    .ifBlank { json.optFlexibleString("beforePunctuation") }
                    .ifBlank { if (position == "before") punctuation else if (position == "after") "" else splitPunctuation.leading },
                trailingPunctuation = json.optFlexibleString("trailingPunctuation")
                    .ifBlank { json.optFlexibleString("punctuationAfter") }
                    .ifBlank { json.optFlexibleString("afterPunctuation") }
                    .ifBlank { if (position == "after") punctuation else if (position == "before") "" else splitPunctuation.trailing }
            )
        }

        // Empty for a null or empty array; otherwise the trimmed first element.
        private fun JSONArray?.firstString(): String = if (this == null || length() <= 0) "" else optString(0).trim()
    }
}
