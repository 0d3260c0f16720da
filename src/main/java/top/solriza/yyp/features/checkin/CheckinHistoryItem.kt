/*
 * Holds one check-in history entry read from a JSON object. It also derives two display values: a
 * title that falls back to the date, and a single status label chosen from the boolean flags.
 */
package top.solriza.yyp.features.checkin

import org.json.JSONObject

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleString

data class CheckinHistoryItem(
    val uuid: String,
    val date: String,
    val chinese: String,
    val title: String,
    val needVip: Boolean,
    val showVipBadge: Boolean,
    val checked: Boolean,
    val isPast: Boolean,
    val accessToken: String
) {
    val id: String get() = uuid
    /**
     * A blank title, such as one of only spaces, shows the date instead.
     */
    val displayTitle: String get() = title.ifBlank { date }
    val statusLabel: String
        get() = when {
            checked -> AppStrings.get(R.string.media_263ea2640146)
            needVip -> AppStrings.get(R.string.media_bf9f91d66816)
            isPast -> AppStrings.get(R.string.media_5bc4238d83bf)
            else -> AppStrings.get(R.string.media_05be897c5751)
        }

    companion object {
        fun fromJson(json: JSONObject): CheckinHistoryItem =
            CheckinHistoryItem(
                uuid = json.optFlexibleString("uuid"),
                date = json.optFlexibleString("date"),
                chinese = json.optFlexibleString("chinese"),
                title = json.optFlexibleString("title"),
                needVip = json.optFlexibleBoolean("needVip"),
                showVipBadge = json.optFlexibleBoolean("showVipBadge"),
                checked = json.optFlexibleBoolean("checked"),
                isPast = json.optFlexibleBoolean("isPast"),
                accessToken = json.optFlexibleString("accessToken")
            )
    }
}
