/*
 * Holds the subtitle display and loop-playback settings and round-trips them through a JSON
 * string. Parsing uses per-key fallbacks for missing keys, mostly matching the constructor
 * defaults, and then normalizes the loop count and interval. Any exception while parsing yields
 * null rather than a partial result. visibility() combines the three display flags with capability
 * flags, so a display flag only stays on when the matching capability is supported.
 */
package top.solriza.yyp.features.video

import kotlin.math.round
import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString

data class VideoSubtitlePreferences(
    val showPinyin: Boolean = true,
    val showWordTranslation: Boolean = true,
    val showSentenceTranslation: Boolean = true,
    val showPlayButton: Boolean = true,
    val loopPlayback: Boolean = false,
    val singleLoopCount: Int = 1,
    val loopIntervalSeconds: Float = 0.5f,
    val autoPlayNextSentence: Boolean = false,
    val autoScroll: Boolean = true
) {
    /**
     * The loop count is delegated to VideoSubtitleLoopCount.normalize. For the interval, 7.26 is
     * clamped to 5.0, and 1.26 becomes round(12.6) / 10 = 1.3.
     */
    fun normalized(): VideoSubtitlePreferences {
        return copy(
            singleLoopCount = VideoSubtitleLoopCount.normalize(singleLoopCount),
            // Clamp to 0..5 seconds and keep one decimal place
            loopIntervalSeconds = round(loopIntervalSeconds.coerceIn(0f, 5f) * 10f) / 10f
        )
    }

    fun visibility(capabilities: VideoSubtitleCapabilities): VideoSubtitleVisibility {
        return VideoSubtitleVisibility(
            showPinyin = showPinyin && capabilities.supportsPinyin,
            showWordTranslation = showWordTranslation && capabilities.supportsWordTranslation,
            showSentenceTranslation = showSentenceTranslation && capabilities.supportsSentenceTranslation
        )
    }

    /**
     * Every field is written under its property name, which is the same set of keys that
     * fromJsonString reads back. The interval is stored as a Double.
     */
    fun toJsonString(): String {
        return JSONObject()
            .put("showPinyin", showPinyin)
            .put("showWordTranslation", showWordTranslation)
            .put("showSentenceTranslation", showSentenceTranslation)
            .put("showPlayButton", showPlayButton)
            .put("loopPlayback", loopPlayback)
            .put("singleLoopCount", singleLoopCount)
            .put("loopIntervalSeconds", loopIntervalSeconds.toDouble())
            .put("autoPlayNextSentence", autoPlayNextSentence)
            .put("autoScroll", autoScroll)
            .toString()
    }

    companion object {
        val Default = VideoSubtitlePreferences()

        /**
         * Null or blank input returns null before any parsing is attempted.
         */
        fun fromJsonString(raw: String?): VideoSubtitlePreferences? {
            if (raw.isNullOrBlank()) {
                return null
            }
            // runCatching turns any exception into null, including one thrown for malformed JSON
            // by the JSONObject constructor.
            return runCatching {
                val json = JSONObject(raw)
                // The interval is first read through the string accessor and parsed as a Float.
                // Only if that fails is the int accessor used, with a fallback of 0 rather than
                // the constructor's 0.5. normalized() is applied at the end, so parsed values
                // always come back clamped.
                VideoSubtitlePreferences(
                    showPinyin = json.optFlexibleBoolean("showPinyin", true),
                    showWordTranslation = json.optFlexibleBoolean("showWordTranslation", true),
                    showSentenceTranslation = json.optFlexibleBoolean("showSentenceTranslation", true),
                    showPlayButton = json.optFlexibleBoolean("showPlayButton", true),
                    loopPlayback = json.optFlexibleBoolean("loopPlayback", false),
                    singleLoopCount = json.optFlexibleInt("singleLoopCount", 1),
                    loopIntervalSeconds = json.optFlexibleString("loopIntervalSeconds").toFloatOrNull()
                        ?: json.optFlexibleInt("loopIntervalSeconds", 0).toFloat(),
                    autoPlayNextSentence = json.optFlexibleBoolean("autoPlayNextSentence", false),
                    autoScroll = json.optFlexibleBoolean("autoScroll", true)
                ).normalized()
            }.getOrNull()
        }
    }
}
