/*
 * Holds the user's subtitle display and loop-playback settings, writes them out as a JSON object
 * string and reads them back. Reading goes through fromJsonString, which fills missing keys with
 * defaults and then passes the result through normalized, so loaded values are always
 * range-checked. visibility combines the three display flags with what the current content
 * supports.
 */
package top.solriza.yyp.features.audio

import kotlin.math.round
import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString

data class AudioSubtitlePreferences(
    val showPinyin: Boolean = true,
    val showWordTranslation: Boolean = true,
    val showSentenceTranslation: Boolean = true,
    val showPlayButton: Boolean = true,
    val loopPlayback: Boolean = false,
    val singleLoopCount: Int = 1,
    val loopIntervalSeconds: Float = 0.5f,
    val wordRepeatCount: Int = 1,
    val autoPlayNextSentence: Boolean = false,
    val autoScroll: Boolean = true,
) {
    /**
     * Returns a copy with bounded values: the interval is clamped to 0..5 and rounded to one
     * decimal, e.g. 2.34 → 23.4 → 23 → 2.3, and 7 → 5.0. kotlin.math.round sends ties to the even
     * integer, so 0.25 → 2.5 → 2 → 0.2. The two counts go through their own normalize functions.
     */
    fun normalized(): AudioSubtitlePreferences = copy(
        singleLoopCount = AudioSingleLoopCount.normalize(singleLoopCount),
        loopIntervalSeconds = round(loopIntervalSeconds.coerceIn(0f, 5f) * 10f) / 10f,
        wordRepeatCount = AudioWordRepeatCount.normalize(wordRepeatCount),
    )

    /**
     * A line is shown only when the user enabled it and the capabilities support it;
     * showPlayButton and the playback fields play no part here.
     */
    fun visibility(capabilities: AudioSubtitleCapabilities): AudioSubtitleVisibility = AudioSubtitleVisibility(
        showPinyin = showPinyin && capabilities.supportsPinyin,
        showWordTranslation = showWordTranslation && capabilities.supportsWordTranslation,
        showSentenceTranslation = showSentenceTranslation && capabilities.supportsSentenceTranslation,
    )

    /**
     * Writes every field under the same key names fromJsonString reads, so values round-trip.
     * Values are written as held, and bounds are applied only when reading.
     */
    fun toJsonString(): String = JSONObject()
        .put("showPinyin", showPinyin)
        .put("showWordTranslation", showWordTranslation)
        .put("showSentenceTranslation", showSentenceTranslation)
        .put("showPlayButton", showPlayButton)
        .put("loopPlayback", loopPlayback)
        .put("singleLoopCount", singleLoopCount)
        .put("loopIntervalSeconds", loopIntervalSeconds)
        .put("wordRepeatCount", wordRepeatCount)
        .put("autoPlayNextSentence", autoPlayNextSentence)
        .put("autoScroll", autoScroll)
        .toString()

    companion object {
        // Returns null for a null or blank string, and also when parsing or any read throws,
        // because runCatching turns the failure into null.
        fun fromJsonString(raw: String?): AudioSubtitlePreferences? {
            if (raw.isNullOrBlank()) return null
            return runCatching {
                val json = JSONObject(raw)
                AudioSubtitlePreferences(
                    showPinyin = json.optFlexibleBoolean("showPinyin", true),
                    showWordTranslation = json.optFlexibleBoolean("showWordTranslation", true),
                    showSentenceTranslation = json.optFlexibleBoolean("showSentenceTranslation", true),
                    showPlayButton = json.optFlexibleBoolean("showPlayButton", true),
                    loopPlayback = json.optFlexibleBoolean("loopPlayback", false),
                    singleLoopCount = json.optFlexibleInt("singleLoopCount", 1),
                    // Accept fractional values stored as text, falling back to a whole-number value
                    loopIntervalSeconds = json.optFlexibleString("loopIntervalSeconds").toFloatOrNull()
                        ?: if (json.has("loopIntervalSeconds")) {
                            // The key is present but could not be read as a float, so it is read
                            // as an int, with 0 as the fallback.
                            json.optFlexibleInt("loopIntervalSeconds", 0).toFloat()
                        } else {
                            // When the key is absent, the interval falls back to the default of
                            // half a second.
                            Default.loopIntervalSeconds
                        },
                    wordRepeatCount = json.optFlexibleInt("wordRepeatCount", 1),
                    autoPlayNextSentence = json.optFlexibleBoolean("autoPlayNextSentence", false),
                    autoScroll = json.optFlexibleBoolean("autoScroll", true),
                ).normalized()
            }.getOrNull()
        }

        // Uses the constructor defaults and also supplies the interval used when stored JSON lacks
        // that key.
        val Default: AudioSubtitlePreferences = AudioSubtitlePreferences()
    }
}
