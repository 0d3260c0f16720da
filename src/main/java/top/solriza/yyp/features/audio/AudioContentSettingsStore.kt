/*
 * Reads and writes audio settings in a private SharedPreferences file taken from the application
 * context, so any Context can create the store. Subtitle preferences are kept as JSON per scope,
 * and loading tries the scope's primary key before its fallback keys. Other settings are read with
 * fixed defaults, and the playback rate is clamped to 0.5–2 on both save and load. Writes use
 * apply, so they persist asynchronously.
 */
package top.solriza.yyp.features.audio

import android.content.Context
import android.content.SharedPreferences
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle

class AudioContentSettingsStore(context: Context) {
    private val preferences: SharedPreferences = context.applicationContext.getSharedPreferences(
        PreferencesName,
        Context.MODE_PRIVATE,
    )

    fun loadSubtitlePreferences(scope: AudioSubtitlePreferencesScope): AudioSubtitlePreferences {
        // The primary key is tried first and the first stored string that parses wins. An
        // unparseable primary value falls through to the fallbacks, and if none parse, Default is
        // returned.
        val candidateKeys = listOf(scope.storageKey) + scope.fallbackStorageKeys
        for (key in candidateKeys) {
            val value = preferences.getString(key, null)
            AudioSubtitlePreferences.fromJsonString(value)?.let { return it }
        }
        return AudioSubtitlePreferences.Default
    }

    fun saveSubtitlePreferences(value: AudioSubtitlePreferences, scope: AudioSubtitlePreferencesScope) {
        preferences.edit()
            .putString(scope.storageKey, value.normalized().toJsonString())
            .apply()
    }

    fun loadDirectReadPoetry(): Boolean {
        return preferences.getBoolean(PoetryDirectReadKey, true)
    }

    fun saveDirectReadPoetry(value: Boolean) {
        preferences.edit()
            .putBoolean(PoetryDirectReadKey, value)
            .apply()
    }

    fun loadCantoneseBookPlaybackRate(): Float {
        // Clamped on read as well, so a stored value outside the range, such as 3.0, loads as 2.0.
        return preferences.getFloat(CantoneseBookPlaybackRateKey, 1f).coerceIn(0.5f, 2f)
    }

    fun saveCantoneseBookPlaybackRate(value: Float) {
        preferences.edit()
            .putFloat(CantoneseBookPlaybackRateKey, value.coerceIn(0.5f, 2f))
            .apply()
    }

    fun loadCantoneseBookReadAfterEnabled(): Boolean {
        return preferences.getBoolean(CantoneseBookReadAfterEnabledKey, false)
    }

    fun saveCantoneseBookReadAfterEnabled(value: Boolean) {
        preferences.edit()
            .putBoolean(CantoneseBookReadAfterEnabledKey, value)
            .apply()
    }

    fun loadRubyDisplayStyle(): RubyTokenDisplayStyle {
        return RubyTokenDisplayStyle.fromStorageValue(
            preferences.getString("ruby_display_style", RubyTokenDisplayStyle.ANNOTATED.storageValue) ?: "",
        )
    }

    fun loadPinyinScheme(): RubyPinyinScheme {
        return RubyPinyinScheme.fromStorageValue(
            preferences.getString("pinyin_scheme", RubyPinyinScheme.JYUTPING.storageValue) ?: "",
        )
    }

    private companion object {
        const val PreferencesName = "yyp_settings"
        const val PoetryDirectReadKey = "poetry_direct_read"
        const val CantoneseBookPlaybackRateKey = "cantonese_book_playback_rate"
        const val CantoneseBookReadAfterEnabledKey = "cantonese_book_read_after_enabled"
    }
}
