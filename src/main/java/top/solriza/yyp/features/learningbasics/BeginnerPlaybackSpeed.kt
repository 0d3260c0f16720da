/*
 * Enumerates three playback speeds. Each pairs a persisted storage value, a localized label
 * resource and the audio directory used in clip URLs, and fromStorageValue maps a saved string
 * back to a speed.
 */
package top.solriza.yyp.features.learningbasics

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

enum class BeginnerPlaybackSpeed(
    val storageValue: String,
    private val labelResource: Int,
    val audioDirectory: String
) {
    Slow("慢速", R.string.learning_speed_slow, "0.5"),
    Normal("正常", R.string.learning_speed_normal, "0.8"),
    Fast("稍快", R.string.learning_speed_fast, "1");

    val label: String
        get() = AppStrings.get(labelResource)

    companion object {
        const val storageKey = "beginner_user_speed"

        val default: BeginnerPlaybackSpeed = Normal

        // A null or unmatched string returns Normal, the default.
        fun fromStorageValue(value: String?): BeginnerPlaybackSpeed {
            return entries.firstOrNull { speed -> speed.storageValue == value } ?: default
        }
    }
}
