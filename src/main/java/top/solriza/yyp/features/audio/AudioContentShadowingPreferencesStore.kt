/*
 * Stores the shadowing preferences as one JSON string in private shared preferences. Loading seeds
 * the stored value from the given fallback on first use or when the data is unreadable.
 */
package top.solriza.yyp.features.audio

import android.content.Context
import androidx.core.content.edit

class AudioContentShadowingPreferencesStore(context: Context) {
    /**
     * Using applicationContext avoids holding on to an Activity context.
     */
    private val preferences = context.applicationContext.getSharedPreferences(
        PreferencesName,
        Context.MODE_PRIVATE,
    )

    fun loadOrInitialize(fallback: AudioSubtitlePreferences): AudioContentShadowingPreferences {
        val stored = AudioContentShadowingPreferences.fromJsonString(
            preferences.getString(StorageKey, null),
        )
        if (stored != null) {
            return stored
        }

        // The fallback is saved before it is returned, so later loads read the stored value.
        return AudioContentShadowingPreferences.fromAudioPreferences(fallback).also(::save)
    }

    fun save(value: AudioContentShadowingPreferences) {
        // The core-ktx edit block applies asynchronously by default.
        preferences.edit {
            putString(StorageKey, value.toJsonString())
        }
    }

    private companion object {
        const val PreferencesName = "yyp_settings"
        const val StorageKey = "audio_content.shadowing.preferences"
    }
}
