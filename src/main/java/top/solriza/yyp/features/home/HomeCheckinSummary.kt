/*
 * Holds one check-in summary as six strings and builds it from a JSONObject. Each field is read
 * through optFlexibleString under a key spelled exactly like the property.
 */
package top.solriza.yyp.features.home

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleString

data class HomeCheckinSummary(
    val date: String,
    val title: String,
    val chinese: String,
    val cantonese: String,
    val sound: String,
    val slowSound: String,
) {
    companion object {
        /**
         * All six fields are empty strings; fromJson returns this shared instance when it is given
         * null.
         */
        val empty: HomeCheckinSummary = HomeCheckinSummary(
            date = "",
            title = "",
            chinese = "",
            cantonese = "",
            sound = "",
            slowSound = "",
        )

        fun fromJson(json: JSONObject?): HomeCheckinSummary {
            if (json == null) return empty
            // org.json keys are case-sensitive, so slowSound must keep its capital S to match the
            // JSON.
            return HomeCheckinSummary(
                date = json.optFlexibleString("date"),
                title = json.optFlexibleString("title"),
                chinese = json.optFlexibleString("chinese"),
                cantonese = json.optFlexibleString("cantonese"),
                sound = json.optFlexibleString("sound"),
                slowSound = json.optFlexibleString("slowSound"),
            )
        }
    }
}
