/*
 * Persists playback settings and a few display choices in the app's private shared preferences.
 * load tries the caller's key, then a legacy key, then the defaults, and passes the result through
 * applying, so restrictions hold on read. save applies the same restrictions before writing, so
 * the stored JSON reflects the policy at save time. The other getters map stored strings onto a
 * fixed set of values and use a default for anything unrecognized.
 */
package top.solriza.yyp.features.crat

import android.content.Context
import android.content.SharedPreferences
import java.util.Locale
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle

class CratPlaybackSettingsStore(context: Context) {
    private val preferences: SharedPreferences =
        context.applicationContext.getSharedPreferences(PreferencesName, Context.MODE_PRIVATE)

    fun load(
        key: String,
        access: CratAccessPolicy,
        ttsEnabled: Boolean,
    ): CratPlaybackSettings =
        (
            CratPlaybackSettings.fromJsonString(preferences.getString(key, null))
                ?: CratPlaybackSettings.fromJsonString(preferences.getString(LegacyKey, null))
                ?: CratPlaybackSettings.Default
        ).applying(access, ttsEnabled)

    fun save(
        key: String,
        settings: CratPlaybackSettings,
        access: CratAccessPolicy,
        ttsEnabled: Boolean,
    ) {
        // apply() writes to disk in the background; a load right after still sees the new value
        // through the in-memory preferences.
        preferences.edit()
            .putString(key, settings.applying(access, ttsEnabled).toJsonString())
            .apply()
    }

    fun loadCharSort(): String =
        when (preferences.getString(CharSortKey, "common").orEmpty().trim().lowercase(Locale.ROOT)) {
            "pdf" -> "pdf"
            else -> "common"
        }

    fun saveCharSort(sort: String) {
        preferences.edit()
            .putString(CharSortKey, if (sort.trim().lowercase(Locale.ROOT) == "pdf") "pdf" else "common")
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

    fun loadPinyinScheme(): RubyPinyinScheme = RubyPinyinScheme.fromStorageValue(
        preferences.getString("pinyin_scheme", RubyPinyinScheme.JYUTPING.storageValue).orEmpty(),
    )

    /**
     * "male" and "jyutnet" map to the jyutnet folder; "female", a missing value or anything else
     * gives neoi.
     */
    fun loadVoiceFolder(): String = when (
        preferences.getString(VoiceSchemeKey, "female").orEmpty().trim().lowercase(Locale.ROOT)
    ) {
        "male", "jyutnet" -> "jyutnet"
        else -> "neoi"
    }

    companion object {
        private const val PreferencesName = "yyp_settings"
        /**
         * Only load reads it, as a fallback; save writes just the caller's key, so once a list key
         * holds valid JSON this fallback is no longer reached for it.
         */
        private const val LegacyKey = "crat_play_settings_v1"
        private const val VoiceSchemeKey = "voice_scheme"
        private const val CharSortKey = "crat_char_last_sort"
        const val CharKey = "crat_char_play_settings_v1"
        const val WordKey = "crat_word_play_settings_v1"
    }
}
