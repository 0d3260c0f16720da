/*
 * Holds one pronunciation record read from a JSON object, and derives from it a display string and
 * a list of tokens for playback. fromJson reads each field through the flexible getters.
 * displayText uses the raw jyutping first, then the normalized form, and otherwise rebuilds it
 * from the initial, the final and the tone. playableTokens splits the raw string, lowercases each
 * token and keeps only those matching PlayableJyutpingPattern.
 */
package top.solriza.yyp.features.crat

import org.json.JSONObject

import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString
import top.solriza.yyp.core.ruby.RubyTokenData

data class CratPronunciation(
    val id: Int,
    val pronunciationIndex: Int,
    val jyutpingRaw: String,
    val jyutpingNormalized: String,
    val initialPart: String,
    val finalPart: String,
    val tone: Int,
    val syllableCount: Int,
    val isPrimary: Boolean,
    val ttsAudioUrl: String
) {
    /**
     * Example with raw and normalized both blank: initial "s", final "i" and tone 1 give "si1",
     * while tone 0 gives "si".
     */
    val displayText: String
        get() = when {
            jyutpingRaw.isNotBlank() -> jyutpingRaw
            jyutpingNormalized.isNotBlank() -> jyutpingNormalized
            else -> {
                // Fall back to initial + final, with the tone number appended when known
                val composed = (initialPart + finalPart).trim()
                if (composed.isNotBlank() && tone > 0) "$composed$tone" else composed
            }
        }

    /**
     * Only jyutpingRaw is used, so the normalized and composed forms never add tokens here.
     */
    val playableTokens: List<String>
        get() = Companion.playableTokens(jyutpingRaw)

    companion object {
        fun fromJson(json: JSONObject): CratPronunciation {
            return CratPronunciation(
                id = json.optFlexibleInt("id"),
                pronunciationIndex = json.optFlexibleInt("pronunciationIndex"),
                jyutpingRaw = json.optFlexibleString("jyutpingRaw"),
                jyutpingNormalized = json.optFlexibleString("jyutpingNormalized"),
                initialPart = json.optFlexibleString("initialPart"),
                finalPart = json.optFlexibleString("finalPart"),
                tone = json.optFlexibleInt("tone"),
                syllableCount = json.optFlexibleInt("syllableCount"),
                isPrimary = json.optFlexibleBoolean("isPrimary"),
                ttsAudioUrl = json.optFlexibleString("ttsAudioUrl")
            )
        }

        // Tokens are lowercased before the pattern check, so mixed-case tokens can still match;
        // tokens that fail the check are dropped silently.
        fun playableTokens(raw: String): List<String> {
            return RubyTokenData.splitPronunciationTokens(raw)
                .map { it.lowercase() }
                .filter { PlayableJyutpingPattern.matches(it) }
        }
    }
}
