/*
 * Reads and writes the appearance mode in the same "yyp_settings" preferences that hold the script
 * mode. It returns System when nothing is stored or the stored text matches no mode.
 */
package top.solriza.yyp.core.ui

import android.content.Context
import android.content.SharedPreferences

class AppAppearanceStore(context: Context) {
    private val settingsPreferences: SharedPreferences =
        context.applicationContext.getSharedPreferences(AppAppearanceMode.PreferencesName, Context.MODE_PRIVATE)

    fun load(): AppAppearanceMode {
        return AppAppearanceMode.fromStorageValue(
            settingsPreferences.getString(
                AppAppearanceMode.StorageKey,
                AppAppearanceMode.System.storageValue
            ) ?: ""
        )
    }

    fun save(value: AppAppearanceMode) {
        settingsPreferences.edit().putString(AppAppearanceMode.StorageKey, value.storageValue).apply()
    }
}
