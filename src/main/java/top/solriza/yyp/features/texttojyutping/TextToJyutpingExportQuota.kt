/*
 * Holds an export usage quota parsed from JSON and can count one more export locally without
 * fetching it again.
 */
package top.solriza.yyp.features.texttojyutping

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString

data class TextToJyutpingExportQuota(
    val period: String = "daily",
    val limit: Int = 0,
    val used: Int = 0,
    val remaining: Int = 0,
) {
    /**
     * Used grows by one while remaining stops at zero, so remaining 0 stays 0; limit is left
     * unchanged.
     */
    fun afterConsume(): TextToJyutpingExportQuota {
        return copy(
            used = used + 1,
            remaining = (remaining - 1).coerceAtLeast(0),
        )
    }

    companion object {
        /**
         * Returns null only for a null object; negative numbers become zero and a blank period
         * becomes "daily".
         */
        internal fun fromJson(json: JSONObject?): TextToJyutpingExportQuota? {
            if (json == null) return null

            return TextToJyutpingExportQuota(
                period = json.optFlexibleString("period").ifBlank { "daily" },
                limit = json.optFlexibleInt("limit").coerceAtLeast(0),
                used = json.optFlexibleInt("used").coerceAtLeast(0),
                remaining = json.optFlexibleInt("remaining").coerceAtLeast(0),
            )
        }
    }
}
