/*
 * Turns a possibly null JSON object of home-screen user data into an immutable HomeUserInfo,
 * returning the shared all-default empty instance when no object is given.
 */
package top.solriza.yyp.features.home

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString

data class HomeUserInfo(
    val days: Int,
    val loginType: String,
    val unionidReady: Boolean,
    val checkinDays: Int,
    val isDeleted: Boolean
) {
    companion object {
        val empty = HomeUserInfo(
            days = 0,
            loginType = "",
            unionidReady = false,
            checkinDays = 0,
            isDeleted = false
        )

        /**
         * Both counts are clamped so they never drop below zero; for example, days of -3 becomes
         * 0. The isDeleted flag is read from the key isDelete.
         */
        fun fromJson(json: JSONObject?): HomeUserInfo {
            if (json == null) {
                return empty
            }
            return HomeUserInfo(
                days = json.optFlexibleInt("days").coerceAtLeast(0),
                loginType = json.optFlexibleString("loginType"),
                unionidReady = json.optFlexibleBoolean("unionidReady"),
                checkinDays = json.optFlexibleInt("checkinDays").coerceAtLeast(0),
                isDeleted = json.optFlexibleBoolean("isDelete")
            )
        }
    }
}
