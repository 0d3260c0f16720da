/*
 * Defines the two history sort orders, each with a numeric API value, a storage string and a title
 * that is looked up again on every read.
 */
package top.solriza.yyp.features.checkin

import androidx.annotation.StringRes
import java.util.Locale

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

enum class CheckinHistorySort(
    val apiValue: Int,
    val storageValue: String,
    @StringRes private val titleResId: Int
) {
    Newest(0, "newest", R.string.media_7e805a1230c0),
    Oldest(1, "oldest", R.string.media_d3844a02b413);

    val title: String get() = AppStrings.get(titleResId)

    companion object {
        fun fromStorageValue(value: String): CheckinHistorySort {
            // Trimming and lowercasing with Locale.ROOT first means " Oldest " matches Oldest,
            // while blank or unrecognized values fall back to Newest.
            val normalized = value.trim().lowercase(Locale.ROOT)
            return entries.firstOrNull { it.storageValue == normalized } ?: Newest
        }
    }
}
