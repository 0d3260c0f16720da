/*
 * Saves translate playback settings as a small JSON string under one key in the app's private
 * "yyp_settings" preferences. save writes the voice and rate codes, and load reads them back,
 * using a default for any field it can't match.
 */
package top.solriza.yyp.features.translate

import android.content.Context
import org.json.JSONObject

class TranslatePlaybackSettingsStore(context: Context) {
    private val preferences = context.applicationContext.getSharedPreferences(
        "yyp_settings",
        Context.MODE_PRIVATE
    )

    fun load(): TranslatePlaybackSettings {
        // A missing or blank stored value gives default settings without any parsing.
        val rawValue = preferences.getString(SETTINGS_KEY, null) ?: ""
        if (rawValue.isBlank()) return TranslatePlaybackSettings()

        // Malformed JSON throws inside runCatching and gives full defaults, while an unknown code
        // falls back to Female or Normal for that field alone.
        return runCatching {
            val json = JSONObject(rawValue)
            TranslatePlaybackSettings(
                voice = TranslateVoice.entries.firstOrNull { it.code == json.optString("voice") }
                    ?: TranslateVoice.Female,
                rate = TranslateRate.entries.firstOrNull { it.code == json.optString("rate") }
                    ?: TranslateRate.Normal
            )
        }.getOrDefault(TranslatePlaybackSettings())
    }

    fun save(settings: TranslatePlaybackSettings) {
        val encoded = JSONObject()
            .put("voice", settings.voice.code)
            .put("rate", settings.rate.code)
            .toString()
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        preferences.edit().putString(SETTINGS_KEY, encoded).apply()
    }

    private companion object {
        const val SETTINGS_KEY = "translate_play_setting"
    }
}
