package top.solriza.yyp.features.video

import android.content.Context
import android.content.SharedPreferences
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle

/**
 * The video detail screen's settings, in the app's shared settings file. The subtitle preferences
 * live under "video_play_setting", the key the audio screens fall back to when they have none of
 * their own.
 */
class VideoEpisodeSettingsStore(context: Context) {
    private val preferences: SharedPreferences = context.applicationContext.getSharedPreferences(
        PreferencesName,
        Context.MODE_PRIVATE,
    )

    /** A missing or unparseable value gives the defaults. */
    fun loadSubtitlePreferences(): VideoSubtitlePreferences {
        return VideoSubtitlePreferences.fromJsonString(preferences.getString(SubtitlePreferencesKey, null))
            ?: VideoSubtitlePreferences.Default
    }

    fun saveSubtitlePreferences(value: VideoSubtitlePreferences) {
        preferences.edit()
            .putString(SubtitlePreferencesKey, value.normalized().toJsonString())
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
        const val SubtitlePreferencesKey = "video_play_setting"
    }
}
