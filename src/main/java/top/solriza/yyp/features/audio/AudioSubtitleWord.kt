/*
 * Holds one subtitle word with its pinyin, translation and punctuation, split into leading and
 * trailing parts. fromJson accepts several key spellings for each punctuation side and tries the
 * explicit keys first. If those are blank, it uses a single "punctuation" field, placed by
 * "punctuationPosition" or by AudioSubtitlePunctuation.split.
 */
package top.solriza.yyp.features.audio

import org.json.JSONArray
import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleString

data class AudioSubtitleWord(
    val id: String,
    val text: String,
    val pinyin: String,
    val translation: String,
    val leadingPunctuation: String,
    val trailingPunctuation: String,
) {
    val displayText: String get() = "$leadingPunctuation$text$trailingPunctuation"

    /**
     * Keeps only the reading before the first "/"; e.g. "hǎo/hào" gives "hǎo".
     */
    val primaryPinyin: String get() = pinyin.substringBefore("/").trim()

    /**
     * Pinyin and translation are ignored here, so a word with only pinyin counts as empty.
     */
    val hasContent: Boolean get() = text.isNotBlank() || leadingPunctuation.isNotBlank() || trailingPunctuation.isNotBlank()

    companion object {
        fun fromJson(json: JSONObject): AudioSubtitleWord {
            val loadedPunctuation = json.optFlexibleString("punctuation")
            // Lowercased so that values like "Before" or "AFTER" also match.
            val explicitPosition = json.optFlexibleString("punctuationPosition").lowercase()
            val parsedPunctuation = AudioSubtitlePunctuation.split(loadedPunctuation)
            return AudioSubtitleWord(
                id = json.optFlexibleString("id").ifBlank { json.hashCode().toString() },
                text = json.optFlexibleString("text"),
                pinyin = json.optFlexibleString("pinyin").ifBlank { json.optJSONArray("pinyinArr").firstString() },
                translation = json.optFlexibleString("translation"),
                leadingPunctuation = json.optFlexibleString("leadingPunctuation")
                    .ifBlank { json.optFlexibleString("punctuationBefore") }
                    .ifBlank { json.optFlexibleString("beforePunctuation") }
                    .ifBlank {
                        // "before" puts all the punctuation in front and "after" leaves the front
                        // empty. Any other value uses the split result; the trailing side mirrors
                        // this.
                        if (explicitPosition == "before") loadedPunctuation
                        else if (explicitPosition == "after") ""
                        else parsedPunctuation.leading
                    },
                trailingPunctuation = json.optFlexibleString("trailingPunctuation")
                    .ifBlank { json.optFlexibleString("punctuationAfter") }
                    .ifBlank { json.optFlexibleString("afterPunctuation") }
                    .ifBlank {
                        if (explicitPosition == "after") loadedPunctuation
                        else if (explicitPosition == "before") ""
                        else parsedPunctuation.trailing
                    },
            )
        }

        // Returns "" for a null or empty array, otherwise the first element trimmed.
        private fun JSONArray?.firstString(): String =
            if (this == null || length() == 0) "" else optString(0).trim()
    }
}
