/*
 * Private preferences file name, the same one TranslateJyutpingPreferenceStore opens.
 */
package top.solriza.yyp.features.translate

private const val TRANSLATE_PREFERENCES_NAME = "yyp_settings"
