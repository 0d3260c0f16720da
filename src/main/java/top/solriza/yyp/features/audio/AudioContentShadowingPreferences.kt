/*
 * Holds three subtitle display toggles and an auto-play flag, and converts them to and from a JSON
 * string. visibility combines the toggles with what a subtitle source supports, and
 * fromAudioPreferences builds an instance from AudioSubtitlePreferences.
 */
package top.solriza.yyp.features.audio

import org.json.JSONObject

data class AudioContentShadowingPreferences(
    val showPinyin: Boolean = true,
    val showWordTranslation: Boolean = true,
    val showSentenceTranslation: Boolean = true,
    val autoPlayAfterCardChange: Boolean = false,
) {
    /**
     * A flag is shown only when both the setting and the matching capability are true. For
     * example, showPinyin true with supportsPinyin false hides pinyin. autoPlayAfterCardChange is
     * not part of the result.
     */
    fun visibility(capabilities: AudioSubtitleCapabilities): AudioSubtitleVisibility {
        return AudioSubtitleVisibility(
            showPinyin = showPinyin && capabilities.supportsPinyin,
            showWordTranslation = showWordTranslation && capabilities.supportsWordTranslation,
            showSentenceTranslation = showSentenceTranslation && capabilities.supportsSentenceTranslation,
        )
    }

    /**
     * These keys must match the ones read in fromJsonString.
     */
    fun toJsonString(): String {
        return JSONObject()
            .put("showPinyin", showPinyin)
            .put("showWordTranslation", showWordTranslation)
            .put("showSentenceTranslation", showSentenceTranslation)
            .put("autoPlayAfterCardChange", autoPlayAfterCardChange)
            .toString()
    }

    companion object {
        /**
         * autoPlayAfterCardChange is not copied and keeps its default of false.
         */
        fun fromAudioPreferences(value: AudioSubtitlePreferences): AudioContentShadowingPreferences {
            return AudioContentShadowingPreferences(
                showPinyin = value.showPinyin,
                showWordTranslation = value.showWordTranslation,
                showSentenceTranslation = value.showSentenceTranslation,
            )
        }

        /**
         * Returns null for null, blank or unparseable text so callers can fall back. Missing keys
         * take the constructor's defaults.
         */
        fun fromJsonString(raw: String?): AudioContentShadowingPreferences? {
            if (raw.isNullOrBlank()) {
                return null
            }

            return runCatching {
                val json = JSONObject(raw)
                AudioContentShadowingPreferences(
                    showPinyin = json.optBoolean("showPinyin", true),
                    showWordTranslation = json.optBoolean("showWordTranslation", true),
                    showSentenceTranslation = json.optBoolean("showSentenceTranslation", true),
                    autoPlayAfterCardChange = json.optBoolean("autoPlayAfterCardChange", false),
                )
            }.getOrNull()
        }
    }
}
