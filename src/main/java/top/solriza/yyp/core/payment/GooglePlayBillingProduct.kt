/*
 * Describes one subscription offer along with its displayed price text and billing period.
 */
package top.solriza.yyp.core.payment

data class GooglePlayBillingProduct(
    val planId: String,
    val productId: String,
    val basePlanId: String,
    val offerId: String,
    val offerToken: String,
    val priceText: String,
    val billingPeriod: String,
)
