/*
 * Names the two ways check-in history can be shown. Each mode has a localized title and a
 * lowercase key, so the choice can be saved as text and read back.
 */
package top.solriza.yyp.features.checkin

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

enum class CheckinHistoryDisplayMode(private val titleResId: Int) {
    List(R.string.media_d46f82fdf073),
    Calendar(R.string.media_2ecbc11608d1);

    val title: String
        get() = AppStrings.get(titleResId)
    val storageValue: String
        get() = when (this) {
            List -> "list"
            Calendar -> "calendar"
        }

    companion object {
        /**
         * The input is trimmed and lowercased first, so " Calendar " maps to Calendar. Any other
         * text, including an empty or unknown value, falls back to List.
         */
        fun fromStorageValue(value: String): CheckinHistoryDisplayMode =
            when (value.trim().lowercase()) {
                Calendar.storageValue -> Calendar
                else -> List
            }
    }
}
