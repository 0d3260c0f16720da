/*
 * Keeps playback settings as JSON in private shared preferences and maps the stored voice scheme
 * to a folder name. Loading reapplies the access policy and writes back any change.
 */
package top.solriza.yyp.features.texttojyutping

import android.content.Context
import java.util.Locale

class TextToJyutpingPlaybackSettingsStore(context: Context) {
    private val preferences = context.applicationContext.getSharedPreferences(PreferencesName, Context.MODE_PRIVATE)

    fun load(accessPolicy: TextToJyutpingAccessPolicy): TextToJyutpingPlaybackSettings {
        val saved = TextToJyutpingPlaybackSettings.fromJsonString(preferences.getString(StorageKey, null))
            ?: TextToJyutpingPlaybackSettings.Default
        val effective = saved.applying(accessPolicy)
        // Writing back means a VIP-only choice stays off in storage after access is lost.
        if (effective != saved) save(effective, accessPolicy)
        return effective
    }

    fun save(settings: TextToJyutpingPlaybackSettings, accessPolicy: TextToJyutpingAccessPolicy) {
        preferences.edit()
            .putString(StorageKey, settings.applying(accessPolicy).toJsonString())
            .apply()
    }

    /**
     * Matching ignores case and outer spaces. A missing value defaults to female, which maps to
     * neoi like any unknown scheme.
     */
    fun loadVoiceFolder(): String = when (preferences.getString(VoiceSchemeKey, "female").orEmpty().trim().lowercase(Locale.ROOT)) {
        "male" -> "jyutnet"
        "jyutnet" -> "jyutnet"
        else -> "neoi"
    }

    private companion object {
        const val PreferencesName = "yyp_settings"
        const val StorageKey = "text_to_jyutping_detail_play_setting"
        const val VoiceSchemeKey = "voice_scheme"
    }
}
