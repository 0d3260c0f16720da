/*
 * Builds the argument set for a WeChat app payment from a JSON object and checks that its required
 * fields are non-blank. fromJson reads each field with optFlexibleString and falls back between
 * alternate key spellings. A null object yields Empty. Callers should check isValid before using
 * the result.
 */
package top.solriza.yyp.core.payment

import org.json.JSONObject
import top.solriza.yyp.core.network.optFlexibleString

internal data class WechatPaymentParams(
    val appId: String,
    val partnerId: String,
    val prepayId: String,
    val packageValue: String,
    val nonceStr: String,
    val timeStamp: String,
    val sign: String,
    val signType: String,
) {
    /**
     * appId and signType are not checked, so a result missing only those still passes. Empty fails
     * because every required field is blank.
     */
    fun isValid(): Boolean {
        return partnerId.isNotBlank() &&
            prepayId.isNotBlank() &&
            packageValue.isNotBlank() &&
            nonceStr.isNotBlank() &&
            timeStamp.isNotBlank() &&
            sign.isNotBlank()
    }

    companion object {
        /**
         * fromJson returns this shared instance for a null object instead of building a new one.
         */
        val Empty: WechatPaymentParams = WechatPaymentParams(
            appId = "",
            partnerId = "",
            prepayId = "",
            packageValue = "",
            nonceStr = "",
            timeStamp = "",
            sign = "",
            signType = "",
        )

        fun fromJson(json: JSONObject?): WechatPaymentParams {
            if (json == null) return Empty
            // When partnerId reads blank, the mchId key is tried, so either spelling fills the
            // same field.
            val partnerId = json.optFlexibleString("partnerId")
                .ifBlank { json.optFlexibleString("mchId") }
            // A blank package value is replaced with the fixed "Sign=WXPay", so packageValue is
            // never blank after parsing.
            val packageValue = json.optFlexibleString("package")
                .ifBlank { "Sign=WXPay" }
            // Both casings of the timestamp key are accepted, with "timeStamp" tried first.
            val timeStamp = json.optFlexibleString("timeStamp")
                .ifBlank { json.optFlexibleString("timestamp") }
            return WechatPaymentParams(
                appId = json.optFlexibleString("appId"),
                partnerId = partnerId,
                prepayId = json.optFlexibleString("prepayId"),
                packageValue = packageValue,
                nonceStr = json.optFlexibleString("nonceStr"),
                timeStamp = timeStamp,
                sign = json.optFlexibleString("sign"),
                signType = json.optFlexibleString("signType"),
            )
        }
    }
}
