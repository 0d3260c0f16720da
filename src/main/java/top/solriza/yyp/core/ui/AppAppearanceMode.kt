/*
 * Lists the three appearance choices, each with its stored string and label and description
 * resources. Each choice maps to a dark-or-light decision and to an AppCompat night mode. The
 * companion names the preferences file and key and turns stored text back into a mode.
 */
package top.solriza.yyp.core.ui

import androidx.appcompat.app.AppCompatDelegate

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

enum class AppAppearanceMode(
    val storageValue: String,
    private val labelResource: Int,
    private val descriptionResource: Int
) {
    System(
        "system",
        R.string.shell_f4bbd91f79ba,
        R.string.shell_74442a801c79
    ),
    Light(
        "light",
        R.string.shell_a17555a1c524,
        R.string.shell_991efa308904
    ),
    Dark(
        "dark",
        R.string.shell_750642ccd6d4,
        R.string.shell_33c275d4f6f8
    );

    /**
     * Looked up on every access rather than cached in the entry.
     */
    val label: String
        get() = AppStrings.get(labelResource)

    val description: String
        get() = AppStrings.get(descriptionResource)

    fun shouldUseDark(systemDark: Boolean): Boolean {
        return when (this) {
            System -> systemDark
            Light -> false
            Dark -> true
        }
    }

    internal val appCompatNightMode: Int
        get() = when (this) {
            System -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            Light -> AppCompatDelegate.MODE_NIGHT_NO
            Dark -> AppCompatDelegate.MODE_NIGHT_YES
        }

    companion object {
        const val PreferencesName = "yyp_settings"
        const val StorageKey = "app_appearance_mode"

        /**
         * Trims and lowercases first, so " Dark " matches Dark. Any unknown text, including an
         * empty string, falls back to System.
         */
        fun fromStorageValue(value: String): AppAppearanceMode {
            val normalized = value.trim().lowercase()
            return entries.firstOrNull { mode -> mode.storageValue == normalized } ?: System
        }
    }
}
