/*
 * Reads and writes song settings in one private preferences file, each under its own key, and
 * falls back to defaults when a key is absent.
 */
package top.solriza.yyp.features.song

import android.content.Context
import android.content.SharedPreferences
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle

class SongSettingsStore(context: Context) {
    /**
     * Uses the application context so the store holds no shorter-lived context such as an
     * Activity.
     */
    private val preferences: SharedPreferences = context.applicationContext
        .getSharedPreferences(PreferencesName, Context.MODE_PRIVATE)

    fun loadPlaybackSettings(): SongPlaybackSettings {
        // A missing key passes null in, and a null parse result yields
        // SongPlaybackSettings.Default.
        return SongPlaybackSettings.fromJsonString(
            preferences.getString("song_play_setting", null),
        ) ?: SongPlaybackSettings.Default
    }

    fun savePlaybackSettings(settings: SongPlaybackSettings) {
        // Normalizes before serializing; apply updates memory at once and writes to disk in the
        // background.
        preferences.edit()
            .putString("song_play_setting", settings.normalized().toJsonString())
            .apply()
    }

    fun loadRubyDisplayStyle(): RubyTokenDisplayStyle {
        return RubyTokenDisplayStyle.fromStorageValue(
            preferences.getString(
                "ruby_display_style",
                RubyTokenDisplayStyle.ANNOTATED.storageValue,
            ).orEmpty(),
        )
    }

    fun loadPinyinScheme(): RubyPinyinScheme {
        return RubyPinyinScheme.fromStorageValue(
            preferences.getString(
                "pinyin_scheme",
                RubyPinyinScheme.JYUTPING.storageValue,
            ).orEmpty(),
        )
    }

    fun loadVoiceFolder(): String {
        // Trimming and lowercasing mean " Male " maps to "jyutnet", while the absent-key default
        // "female" and any other value map to "neoi".
        val stored = preferences.getString("voice_scheme", "female").orEmpty()
            .trim()
            .lowercase()
        return when (stored) {
            "male", "jyutnet" -> "jyutnet"
            else -> "neoi"
        }
    }

    private companion object {
        const val PreferencesName = "yyp_settings"
    }
}
