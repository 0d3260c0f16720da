/*
 * Lists the four ways check-in text can be shown, each with the string used to save it and a
 * localized title. fromStorageValue maps a saved string back to a mode.
 */
package top.solriza.yyp.features.checkin

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

enum class CheckinTextDisplayMode(val storageValue: String, private val titleResId: Int) {
    Annotated("annotated", R.string.media_778fc8f99453),
    Cantonese("cantonese", R.string.media_215cc991b23c),
    Jyutping("jyutping", R.string.media_4994556dc317),
    Mandarin("mandarin", R.string.media_ed3e914b5a43);

    val title: String
        get() = AppStrings.get(titleResId)

    companion object {
        // Input is trimmed and lowercased, so " Mandarin " maps to Mandarin. Any unrecognized
        // value, including an empty one, falls back to Annotated.
        fun fromStorageValue(value: String): CheckinTextDisplayMode {
            return when (value.trim().lowercase()) {
                Cantonese.storageValue -> Cantonese
                Jyutping.storageValue -> Jyutping
                Mandarin.storageValue -> Mandarin
                else -> Annotated
            }
        }
    }
}
