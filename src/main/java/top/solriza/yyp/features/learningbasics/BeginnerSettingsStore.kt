/*
 * Persists the chosen beginner playback speed in private SharedPreferences under the speed's
 * storage key. The preferences are opened through the application context, and the store keeps no
 * other reference to the passed context.
 */
package top.solriza.yyp.features.learningbasics

import android.content.Context
import android.content.SharedPreferences

class BeginnerSettingsStore(context: Context) {

    private val preferences: SharedPreferences = context.applicationContext.getSharedPreferences(
        preferencesName,
        Context.MODE_PRIVATE
    )

    /**
     * A missing key reads as Normal's storage value, and an unknown stored string also decodes to
     * Normal through fromStorageValue.
     */
    fun loadSpeed(): BeginnerPlaybackSpeed {
        return BeginnerPlaybackSpeed.fromStorageValue(
            preferences.getString(
                BeginnerPlaybackSpeed.storageKey,
                BeginnerPlaybackSpeed.default.storageValue
            )
        )
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk later, so an immediate
     * loadSpeed already sees the new value.
     */
    fun saveSpeed(speed: BeginnerPlaybackSpeed) {
        preferences.edit()
            .putString(BeginnerPlaybackSpeed.storageKey, speed.storageValue)
            .apply()
    }

    private companion object {
        @Deprecated("")
        const val preferencesName = "yyp_settings"
    }
}
