/*
 * Stores the chosen play count in the app's private shared preferences. Values pass through
 * JyutpingPlayTimes.normalize on both read and write, so callers only ever get one of the allowed
 * options.
 */
package top.solriza.yyp.features.learningbasics

import android.content.Context
import android.content.SharedPreferences

internal class JyutpingBasicsSettingsStore(
    context: Context
) {
    private val preferences: SharedPreferences = context.applicationContext.getSharedPreferences(
        preferencesName,
        Context.MODE_PRIVATE
    )

    fun loadPlayTimes(): Int {
        return JyutpingPlayTimes.normalize(
            preferences.getInt(JyutpingPlayTimes.storageKey, JyutpingPlayTimes.defaultValue)
        )
    }

    fun savePlayTimes(times: Int) {
        // apply() commits the change asynchronously without blocking the caller.
        preferences.edit()
            .putInt(JyutpingPlayTimes.storageKey, JyutpingPlayTimes.normalize(times))
            .apply()
    }

    private companion object {
        const val preferencesName = "yyp_settings"
    }
}
