/*
 * Defines the three history filters. Each pairs an integer sent to the server with a lowercase key
 * for saving and a localized title.
 */
package top.solriza.yyp.features.checkin

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

enum class CheckinHistoryFilter(
    val apiValue: Int,
    val storageValue: String,
    private val titleResId: Int
) {
    All(0, "all", R.string.media_778fc8f99453),
    Unsubmitted(1, "unsubmitted", R.string.media_4197164b4cca),
    Submitted(2, "submitted", R.string.media_263ea2640146);

    val title: String
        get() = AppStrings.get(titleResId)

    companion object {
        // Matching ignores case and surrounding spaces, so " SUBMITTED " gives Submitted. Unknown
        // or empty text yields All.
        fun fromStorageValue(value: String): CheckinHistoryFilter =
            entries.firstOrNull { it.storageValue == value.trim().lowercase() } ?: All
    }
}
