/*
 * Builds a book list entry from a JSON object and derives its display title and day label. Absent
 * fields are read through the flexible helpers rather than failing.
 */
package top.solriza.yyp.features.cantonesebook

import org.json.JSONObject

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString

data class CantoneseBookListItem(
    val uuid: String,
    val title: String,
    val days: Int?,
    val needVip: Boolean,
    val accessToken: String
) {
    companion object {
        fun fromJson(json: JSONObject): CantoneseBookListItem {
            // A missing or JSON-null "days" stays null, so it shows no label instead of being read
            // as day 0.
            val dayValue = if (json.has("days") && !json.isNull("days")) {
                json.optFlexibleInt("days")
            } else {
                null
            }
            return CantoneseBookListItem(
                uuid = json.optFlexibleString("uuid").ifBlank { json.optFlexibleString("id") },
                title = json.optFlexibleString("title"),
                days = dayValue,
                needVip = json.optFlexibleBoolean("needVip"),
                accessToken = json.optFlexibleString("accessToken")
            )
        }
    }

    /**
     * A blank title falls back to a localized placeholder string.
     */
    val titleForDisplay: String
        get() = title.ifBlank { AppStrings.get(R.string.learning_cantonese_book_models_99de8fcc) }

    // Only day 0 through 3 get a label; anything else is shown as empty.
    val dayLabel: String
        get() {
            val dayCount = days ?: return ""
            if (dayCount !in 0..3) return ""
            // Day 0 has its own string, while 1 through 3 pass the count as a format argument, so
            // days = 2 yields the template filled with 2.
            return if (dayCount == 0) {
                AppStrings.get(R.string.learning_cantonese_book_models_17e83cc2)
            } else {
                AppStrings.get(R.string.learning_cantonese_book_models_34a8dcab, dayCount)
            }
        }
}
