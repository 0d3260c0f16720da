/*
 * Persists playback settings as one JSON string in private SharedPreferences; read rebuilds and
 * normalizes them, falling back to Default when nothing usable is stored, and save normalizes
 * before writing.
 */
package top.solriza.yyp.features.vocabulary

import android.content.Context
import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString

object VocabularyBatchPlaybackSettingsStore {
    private const val PreferencesName = "vocabulary_batch_playback_settings"
    private const val SettingsKey = "settings_v1"

    fun read(context: Context): VocabularyBatchPlaybackSettings {
        // A missing or blank entry returns Default without attempting to parse.
        val stored = context.applicationContext
            .getSharedPreferences(PreferencesName, Context.MODE_PRIVATE)
            .getString(SettingsKey, null)
            ?.takeIf { it.isNotBlank() }
            ?: return VocabularyBatchPlaybackSettings.Default
        return try {
            val json = JSONObject(stored)
            // pauseSeconds is read as text first so a fractional value survives; only if that
            // fails to parse is the integer read, defaulting to 0, used.
            VocabularyBatchPlaybackSettings(
                repeatCount = json.optFlexibleInt("repeatCount", 1),
                pauseSeconds = json.optFlexibleString("pauseSeconds").toFloatOrNull()
                    ?: json.optFlexibleInt("pauseSeconds", 0).toFloat(),
                showPinyin = json.optFlexibleBoolean("showPinyin", true),
                autoScrollPlayingRow = json.optFlexibleBoolean("autoScrollPlayingRow", true),
            ).normalized()
        } catch (_: Throwable) {
            // Any failure while parsing, such as malformed JSON, yields Default rather than an
            // exception.
            VocabularyBatchPlaybackSettings.Default
        }
    }

    fun save(context: Context, settings: VocabularyBatchPlaybackSettings) {
        // Values are clamped before writing, and read clamps again on whatever text it finds.
        val normalized = settings.normalized()
        val json = JSONObject()
            .put("repeatCount", normalized.repeatCount)
            .put("pauseSeconds", normalized.pauseSeconds)
            .put("showPinyin", normalized.showPinyin)
            .put("autoScrollPlayingRow", normalized.autoScrollPlayingRow)
        // apply updates the in-memory preferences at once and writes to disk in the background.
        context.applicationContext
            .getSharedPreferences(PreferencesName, Context.MODE_PRIVATE)
            .edit()
            .putString(SettingsKey, json.toString())
            .apply()
    }
}
