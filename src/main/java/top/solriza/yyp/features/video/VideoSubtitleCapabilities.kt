/*
 * Records which subtitle aids the player may offer. Each flag is true unless the JSON explicitly
 * says otherwise, since every key is read with a default of true.
 */
package top.solriza.yyp.features.video

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleBoolean

data class VideoSubtitleCapabilities(
    val supportsPinyin: Boolean = true,
    val supportsWordTranslation: Boolean = true,
    val supportsSentenceTranslation: Boolean = true
) {
    companion object {
        val Defaults = VideoSubtitleCapabilities()

        fun fromJson(json: JSONObject?): VideoSubtitleCapabilities {
            // Null input returns the shared Defaults instance instead of building a new object.
            val source = json ?: return Defaults
            return VideoSubtitleCapabilities(
                supportsPinyin = source.optFlexibleBoolean("supportsPinyin", true),
                supportsWordTranslation = source.optFlexibleBoolean("supportsWordTranslation", true),
                supportsSentenceTranslation = source.optFlexibleBoolean("supportsSentenceTranslation", true)
            )
        }
    }
}
