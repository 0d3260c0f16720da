/*
 * Persists the profile screen's settings and reads them all back as one ProfileSettingsSnapshot.
 * Appearance mode and content script mode go to their own stores. Display style, pinyin scheme,
 * the two size levels and the voice scheme live in the "yyp_settings" preferences. Each save
 * method writes one value with apply(), which updates memory at once and writes to disk later, so
 * a loadSnapshot right after a save already sees the new value. Only the voice scheme is also
 * copied into the older "app_settings" file.
 */
package top.solriza.yyp.features.profile

import android.content.Context
import android.content.SharedPreferences
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyPinyinTextRatioLevel
import top.solriza.yyp.core.ruby.RubyReadingFontSizeLevel
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.core.settings.ContentScriptSettingsStore
import top.solriza.yyp.core.ui.AppAppearanceMode
import top.solriza.yyp.core.ui.AppAppearanceStore

internal class ProfileSettingsStore(context: Context) {
    private val appContext = context.applicationContext
    private val appearanceStore = AppAppearanceStore(appContext)
    private val contentScriptStore = ContentScriptSettingsStore(appContext)
    private val settingsPreferences: SharedPreferences =
        appContext.getSharedPreferences(SettingsPreferencesName, Context.MODE_PRIVATE)
    private val legacyAppPreferences: SharedPreferences =
        appContext.getSharedPreferences(LegacyAppPreferencesName, Context.MODE_PRIVATE)

    /**
     * Reads every field from storage on each call, with no caching. A key that was never saved
     * falls back to a default storage value (ANNOTATED, JYUTPING, STANDARD, STANDARD, Female)
     * before fromStorageValue turns it back into a setting.
     */
    fun loadSnapshot(): ProfileSettingsSnapshot =
        ProfileSettingsSnapshot(
            appearanceMode = loadAppearanceMode(),
            rubyDisplayStyle = RubyTokenDisplayStyle.fromStorageValue(
                settingsPreferences.getString(
                    RubyDisplayStyleKey,
                    RubyTokenDisplayStyle.ANNOTATED.storageValue
                ) ?: ""
            ),
            pinyinScheme = RubyPinyinScheme.fromStorageValue(
                settingsPreferences.getString(PinyinSchemeKey, RubyPinyinScheme.JYUTPING.storageValue) ?: ""
            ),
            readingFontSizeLevel = RubyReadingFontSizeLevel.fromStorageValue(
                settingsPreferences.getInt(
                    ReadingFontSizeLevelKey,
                    RubyReadingFontSizeLevel.STANDARD.storageValue
                )
            ),
            pinyinTextRatioLevel = RubyPinyinTextRatioLevel.fromStorageValue(
                settingsPreferences.getInt(
                    PinyinTextRatioLevelKey,
                    RubyPinyinTextRatioLevel.STANDARD.storageValue
                )
            ),
            voiceScheme = loadVoiceScheme(),
            contentScriptMode = contentScriptStore.load()
        )

    fun loadAppearanceMode(): AppAppearanceMode = appearanceStore.load()

    fun saveAppearanceMode(value: AppAppearanceMode) {
        appearanceStore.save(value)
    }

    fun saveRubyDisplayStyle(value: RubyTokenDisplayStyle) {
        settingsPreferences.edit().putString(RubyDisplayStyleKey, value.storageValue).apply()
    }

    fun savePinyinScheme(value: RubyPinyinScheme) {
        settingsPreferences.edit().putString(PinyinSchemeKey, value.storageValue).apply()
    }

    fun saveReadingFontSizeLevel(value: RubyReadingFontSizeLevel) {
        settingsPreferences.edit().putInt(ReadingFontSizeLevelKey, value.storageValue).apply()
    }

    fun savePinyinTextRatioLevel(value: RubyPinyinTextRatioLevel) {
        settingsPreferences.edit().putInt(PinyinTextRatioLevelKey, value.storageValue).apply()
    }

    /**
     * Writes the same value to both preference files so that the new file and the legacy one
     * agree.
     */
    fun saveVoiceScheme(value: ProfileVoiceScheme) {
        val storedValue = value.storageValue
        settingsPreferences.edit().putString(VoiceSchemeKey, storedValue).apply()
        legacyAppPreferences.edit().putString(VoiceSchemeKey, storedValue).apply()
    }

    /**
     * Lookup order is the new file, then the legacy file, then Female, so a value held only in
     * app_settings is still read back.
     */
    private fun loadVoiceScheme(): ProfileVoiceScheme {
        val storedValue = settingsPreferences.getString(VoiceSchemeKey, null)
            ?: legacyAppPreferences.getString(VoiceSchemeKey, null)
            ?: ProfileVoiceScheme.Female.storageValue
        return ProfileVoiceScheme.fromStorageValue(storedValue)
    }

    /**
     * These file names and keys form the on-disk format; renaming one means values saved earlier
     * are no longer found.
     */
    private companion object {
        const val SettingsPreferencesName = "yyp_settings"
        const val LegacyAppPreferencesName = "app_settings"
        const val RubyDisplayStyleKey = "ruby_display_style"
        const val PinyinSchemeKey = "pinyin_scheme"
        const val ReadingFontSizeLevelKey = "ruby_reading_font_size_level"
        const val PinyinTextRatioLevelKey = "ruby_pinyin_text_ratio_level"
        const val VoiceSchemeKey = "voice_scheme"
    }
}
