/*
 * Builds a membership plan from a server JSON object whose field names vary, and supplies display
 * text for its name and prices. For most fields, fromJson tries alternative keys in order and
 * takes the first nonblank string or positive number. Stored price text comes from the server or
 * the computed amounts. The display getters fall back to localized strings when the name or
 * original price text is blank.
 */
package top.solriza.yyp.features.profile

import org.json.JSONObject
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString

data class MembershipPlan(
    val id: String,
    val name: String,
    val detail: String,
    val days: Int,
    val priceText: String,
    val originalPriceText: String,
    val recommendationText: String,
    val isRecommended: Boolean,
    val productId: String = "",
    val basePlanId: String = "",
    val offerId: String = "",
    val amount: Int = 0,
    val originalAmount: Int = 0,
    // Set for a plan sold on the server's own site instead of through in-app payment.
    val purchaseUrl: String = ""
) {
    /**
     * A blank id, as when id, goodsId and productId are all absent, makes the plan invalid.
     */
    val isValid: Boolean
        get() = id.isNotBlank()

    val displayName: String
        get() = name.ifBlank { AppStrings.get(R.string.shell_aa23942667d8) }

    /**
     * Server text wins; otherwise text is derived from the amounts, which is empty unless the
     * original amount exceeds the current one.
     */
    val displayOriginalPriceText: String
        get() = originalPriceText.ifBlank { originalAmountText(amount, originalAmount) }

    companion object {
        /**
         * Any nonblank recommendation text marks the plan recommended whatever its id;
         * recommendedId also marks it when the text is blank.
         */
        fun fromJson(json: JSONObject, recommendedId: String): MembershipPlan {
            // Keys are tried in order, so productId serves as the id only when both id and goodsId
            // are blank.
            val id = json.optFlexibleString("id")
                .ifBlank { json.optFlexibleString("goodsId") }
                .ifBlank { json.optFlexibleString("productId") }
            val name = json.optFlexibleString("name").ifBlank { json.optFlexibleString("title") }
            // The three spellings are read in this order, and the first nonblank value is used.
            val recommendation = json.optFlexibleString("recomand")
                .ifBlank { json.optFlexibleString("recommand") }
                .ifBlank { json.optFlexibleString("recommend") }
            // A zero or negative amount falls through to price; for example, amount 0 and price
            // 1200 give 1200, and both missing give 0.
            val amount = json.optFlexibleInt("amount", 0).takeIf { it > 0 } ?: json.optFlexibleInt("price", 0)
            val originalAmount = json.optFlexibleInt("originalAmount", 0).takeIf { it > 0 }
                ?: json.optFlexibleInt("originPrice", 0)
            val description = json.optFlexibleString("desc").ifBlank { json.optFlexibleString("description") }
            val days = json.optFlexibleInt("days", 0).takeIf { it > 0 } ?: json.optFlexibleInt("entitlementDays", 0)
            return MembershipPlan(
                id = id,
                name = name,
                detail = description,
                days = days,
                priceText = json.optFlexibleString("priceText").ifBlank { amountText(amount) },
                originalPriceText = json.optFlexibleString("originalPriceText"),
                recommendationText = recommendation,
                isRecommended = recommendation.isNotBlank() || recommendedId == id,
                productId = json.optFlexibleString("productId").ifBlank { json.optFlexibleString("googleProductId") },
                basePlanId = json.optFlexibleString("basePlanId").ifBlank { json.optFlexibleString("googleBasePlanId") },
                offerId = json.optFlexibleString("offerId").ifBlank { json.optFlexibleString("googleOfferId") },
                amount = amount,
                originalAmount = originalAmount,
                purchaseUrl = json.optFlexibleString("purchaseUrl")
            )
        }

        private fun amountText(amount: Int): String {
            // Nonpositive amounts give empty text, so priceText stays blank when the server sends
            // neither text nor a positive amount.
            return if (amount > 0) "¥${formatCents(amount)}" else ""
        }

        private fun originalAmountText(amount: Int, originalAmount: Int): String {
            // With amount 1200 and originalAmount 1800 the localized string gets the formatted
            // 1800; equal amounts give empty text.
            return if (originalAmount > amount && originalAmount > 0) {
                AppStrings.get(R.string.shell_9d94d81f4c2d, formatCents(originalAmount))
            } else {
                ""
            }
        }
    }
}
