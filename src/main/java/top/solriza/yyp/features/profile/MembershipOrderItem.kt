/*
 * Holds one membership payment order and turns its raw fields into display text: a stable key,
 * title, transaction id, formatted amount and localized status label. fromJson fills it from a
 * JSON object, and each derived value is a getter that falls back to another field when one is
 * blank.
 */
package top.solriza.yyp.features.profile

import java.util.Locale

import org.json.JSONObject

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString

data class MembershipOrderItem(
    val uuid: String,
    val desc: String,
    val amount: Int,
    val successTime: String,
    val transactionId: String,
    val outTradeNo: String,
    val status: String,
    val currency: String,
    val payerCurrency: String
) {
    /**
     * Uses uuid first, then outTradeNo, and only when both are blank joins desc, successTime and
     * amount, so desc "Pro", successTime "t1" and amount 600 give "Pro-t1-600".
     */
    val stableKey: String
        get() = uuid.ifBlank { outTradeNo }.ifBlank { "$desc-$successTime-$amount" }

    val displayTitle: String
        get() = desc.ifBlank { AppStrings.get(R.string.shell_1b97d49013d7) }

    val displayTransactionId: String
        get() = transactionId.ifBlank { outTradeNo }

    val amountText: String
        get() {
            // The prefix check ignores case. "IAP_1" with amount 6000 shows 6.00, "gplay_1" with
            // 12990000 shows 12.99, and any other order number with 600 shows 6.00.
            val prefix = outTradeNo.lowercase(Locale.ROOT)
            // The amount's scale depends on which store the order came from.
            val unit = when {
                prefix.startsWith("iap_") -> 1000.0
                prefix.startsWith("gplay_") -> 1000000.0
                else -> 100.0
            }
            // This clamps again even though fromJson already clamps, so an item built directly
            // with a negative amount still shows 0.00.
            val normalizedAmount = amount.coerceAtLeast(0)
            // Prefers the payer's currency, then the order currency, then CNY. CNY and USD get a
            // symbol, and any other code goes before the number, so "eur" becomes "EUR 6.00".
            val currencyCode = (payerCurrency.ifBlank { currency }.ifBlank { "CNY" }).uppercase(Locale.ROOT)
            return when (currencyCode) {
                "CNY" -> "¥" + String.format("%.2f", normalizedAmount / unit)
                "USD" -> "US$" + String.format("%.2f", normalizedAmount / unit)
                else -> "$currencyCode ${String.format("%.2f", normalizedAmount / unit)}"
            }
        }

    /**
     * Matching is case-sensitive. Any other non-blank code is shown as it came, and a blank one
     * gets a generic label.
     */
    val statusText: String
        get() = when (status) {
            "prepay" -> AppStrings.get(R.string.shell_3840a0a22356)
            "paid" -> AppStrings.get(R.string.shell_2a3603c4b064)
            "refund" -> AppStrings.get(R.string.shell_fb5536b5896d)
            "cancel" -> AppStrings.get(R.string.shell_a5ffdc95eeb0)
            else -> status.ifBlank { AppStrings.get(R.string.shell_4e72a1ffe5bf) }
        }
    companion object {
        fun fromJson(json: JSONObject): MembershipOrderItem {
            return MembershipOrderItem(
                uuid = json.optFlexibleString("uuid"),
                desc = json.optFlexibleString("desc"),
                amount = json.optFlexibleInt("amount").coerceAtLeast(0),
                successTime = json.optFlexibleString("success_time"),
                transactionId = json.optFlexibleString("transaction_id"),
                outTradeNo = json.optFlexibleString("out_trade_no"),
                status = json.optFlexibleString("status"),
                currency = json.optFlexibleString("currency"),
                payerCurrency = json.optFlexibleString("payer_currency")
            )
        }
    }
}
