/*
 * Builds the preference storage keys for each playback context: one shared audio-content key,
 * per-category keys under it, and a separate poetry key, each with a list of fallback keys.
 */
package top.solriza.yyp.features.audio

import java.util.Locale

data class AudioSubtitlePreferencesScope(
    val storageKey: String,
    val fallbackStorageKeys: List<String> = emptyList(),
) {
    companion object {
        private const val PoetryKey = "poetry_play_setting"

        fun audioContent(): AudioSubtitlePreferencesScope = AudioSubtitlePreferencesScope(
            storageKey = "audio_content_play_setting",
            fallbackStorageKeys = listOf("video_play_setting"),
        )

        /**
         * Category keys are cleaned first, e.g. " Kids Songs! " → "kids_songs" →
         * "audio_content_play_setting.kids_songs". If nothing is left, as with "!!!", the shared
         * audio-content scope is returned.
         */
        fun audioContentCategory(categoryKey: String): AudioSubtitlePreferencesScope {
            val safeKey = sanitizeCategoryKey(categoryKey)
            if (safeKey.isBlank()) return audioContent()
            return AudioSubtitlePreferencesScope(
                storageKey = "audio_content_play_setting.$safeKey",
                fallbackStorageKeys = listOf("audio_content_play_setting", "video_play_setting"),
            )
        }

        fun poetry(): AudioSubtitlePreferencesScope = AudioSubtitlePreferencesScope(
            storageKey = PoetryKey,
            fallbackStorageKeys = listOf("video_play_setting"),
        )

        /**
         * Lowercases with Locale.ROOT so the key does not change with device locale. Non-ASCII
         * letters are kept, other characters and hyphens become underscores, runs of underscores
         * collapse to one, and underscores at the ends are dropped.
         */
        private fun sanitizeCategoryKey(value: String): String {
            return value
                .trim()
                .lowercase(Locale.ROOT)
                .map { char -> if (char.isLetterOrDigit() || char == '_' || char == '-') char else '_' }
                .joinToString("")
                .replace('-', '_')
                .replace(Regex("_+"), "_")
                .trim('_')
        }
    }
}
