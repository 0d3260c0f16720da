/*
 * Holds flags for which subtitle aids are available: pinyin, word translation and sentence
 * translation. Every flag defaults to true, so a missing object or key leaves that aid enabled.
 */
package top.solriza.yyp.features.audio

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleBoolean

data class AudioSubtitleCapabilities(
    val supportsPinyin: Boolean = true,
    val supportsWordTranslation: Boolean = true,
    val supportsSentenceTranslation: Boolean = true
) {
    companion object {
        val Defaults = AudioSubtitleCapabilities()

        fun fromJson(json: JSONObject?): AudioSubtitleCapabilities {
            // A null object returns the shared Defaults instance, and each absent key falls back
            // to true.
            if (json == null) return Defaults
            return AudioSubtitleCapabilities(
                supportsPinyin = json.optFlexibleBoolean("supportsPinyin", true),
                supportsWordTranslation = json.optFlexibleBoolean("supportsWordTranslation", true),
                supportsSentenceTranslation = json.optFlexibleBoolean("supportsSentenceTranslation", true)
            )
        }
    }
}
