/*
 * Persists one on/off flag in the app-private "yyp_settings" preferences, read as true when unset;
 * save uses apply, so the disk write is asynchronous.
 */
package top.solriza.yyp.features.translate

import android.content.Context

internal class TranslateJyutpingPreferenceStore(context: Context) {
    private val preferences = context.applicationContext.getSharedPreferences(
        "yyp_settings",
        Context.MODE_PRIVATE
    )

    fun load(): Boolean = preferences.getBoolean(SETTINGS_KEY, true)

    fun save(automaticallyShowsJyutping: Boolean) {
        preferences
            .edit()
            .putBoolean(SETTINGS_KEY, automaticallyShowsJyutping)
            .apply()
    }

    private companion object {
        const val SETTINGS_KEY = "translate_auto_show_jyutping"
    }
}
