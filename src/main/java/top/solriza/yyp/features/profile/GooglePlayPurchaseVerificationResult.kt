/*
 * Holds the fields of a Google Play purchase verification response, built from a JSON object by
 * fromJson; payment status is judged only from status.
 */
package top.solriza.yyp.features.profile

import org.json.JSONObject

data class GooglePlayPurchaseVerificationResult(
    val status: String,
    val alreadyProcessed: Boolean,
    val outTradeNo: String,
    val productId: String,
    val expiryTime: String,
) {
    /**
     * True only for status "paid" or "active"; the comparison is exact and case-sensitive, so
     * "Paid" or an empty status counts as unpaid.
     */
    val isPaid: Boolean
        get() = status == "paid" || status == "active"

    companion object {
        /**
         * Missing keys give empty strings and false rather than throwing, so a partial response
         * still yields a result, and a missing status makes isPaid false.
         */
        fun fromJson(json: JSONObject): GooglePlayPurchaseVerificationResult {
            return GooglePlayPurchaseVerificationResult(
                status = json.optString("status"),
                alreadyProcessed = json.optBoolean("alreadyProcessed"),
                outTradeNo = json.optString("outTradeNo"),
                productId = json.optString("productId"),
                expiryTime = json.optString("expiryTime"),
            )
        }
    }
}
