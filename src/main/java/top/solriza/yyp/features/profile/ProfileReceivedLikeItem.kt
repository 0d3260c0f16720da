/*
 * Holds one received like parsed from a JSON object, plus derived display, navigation and key
 * properties; fromJson accepts camelCase or snake_case field names.
 */
package top.solriza.yyp.features.profile

import org.json.JSONObject
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.optFlexibleString

data class ProfileReceivedLikeItem(
    val nickname: String,
    val avatar: String,
    val date: String,
    val userCheckinId: String,
    val checkinUuid: String
) {
    val displayName: String
        get() = nickname.ifBlank { AppStrings.get(R.string.shell_8be21fe2c320) }

    val canOpenCheckin: Boolean
        get() = checkinUuid.isNotBlank()

    /**
     * Joins four fields with dashes, so items that share ids but differ in date or nickname still
     * get distinct keys; e.g. ids "12" and "ab" with nickname "Li" give "12-ab-<date>-Li".
     */
    val stableKey: String
        get() = "$userCheckinId-$checkinUuid-$date-$nickname"

    companion object {
        fun fromJson(json: JSONObject): ProfileReceivedLikeItem = ProfileReceivedLikeItem(
            nickname = json.optFlexibleString("nickname"),
            avatar = json.optFlexibleString("avatar"),
            date = json.optFlexibleString("date").ifBlank {
                // Used only when date is blank: createdAt is tried before created_at, and the
                // result goes through formatProfileTime.
                formatProfileTime(json.optFlexibleString("createdAt").ifBlank { json.optFlexibleString("created_at") })
            },
            userCheckinId = json.optFlexibleString("userCheckinId").ifBlank { json.optFlexibleString("user_checkin_id") },
            checkinUuid = json.optFlexibleString("checkinUuid").ifBlank { json.optFlexibleString("checkin_uuid") }
        )
    }
}
