/*
 * Holds a single constant that names the settings preferences store.
 */
package top.solriza.yyp.core.settings

internal object AppSettingsPreferences {
    const val Name: String = "yyp_settings"
}
