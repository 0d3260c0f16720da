/*
 * Stores the learning script mode as a string in the private "yyp_settings" preferences and reads
 * it back through ContentScriptMode.fromStorageValue with the preferred locale.
 */
package top.solriza.yyp.core.settings

import android.content.Context
import android.content.SharedPreferences

import top.solriza.yyp.core.localization.AppLocaleManager

class ContentScriptSettingsStore(
    context: Context
) {
    private val appContext = context.applicationContext
    internal val preferences: SharedPreferences =
        appContext.getSharedPreferences("yyp_settings", Context.MODE_PRIVATE)

    /**
     * Passes null when nothing was saved, leaving the choice of default to fromStorageValue and
     * the locale.
     */
    fun load(): ContentScriptMode {
        return ContentScriptMode.fromStorageValue(
            preferences.getString("learning_zi_script_mode", null),
            AppLocaleManager.preferredLocale()
        )
    }

    fun save(mode: ContentScriptMode) {
        // apply() writes to disk in the background, but load() sees the new value at once.
        preferences.edit()
            .putString("learning_zi_script_mode", mode.storageValue)
            .apply()
    }
}
