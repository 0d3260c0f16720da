/*
 * Lists the track variants, each with a lowercase wire value and a label looked up on every read.
 * Parsing trims and lowercases the input.
 */
package top.solriza.yyp.features.listening

import androidx.annotation.StringRes
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

enum class ListeningTrackVariant(
    val wireValue: String,
    @StringRes private val labelResId: Int
) {
    Default("default", R.string.media_461189f186ab),
    Original("original", R.string.media_7c300d0b57d8),
    Slow("slow", R.string.media_389318f46ea1);

    val label: String
        get() = AppStrings.get(labelResId)

    companion object {
        fun fromWireValue(value: String): ListeningTrackVariant {
            // ' SLOW ' parses to Slow, while an empty or unknown value such as 'fast' falls back
            // to Default.
            return entries.firstOrNull { it.wireValue == value.trim().lowercase() } ?: Default
        }
    }
}
