/*
 * Identifies the plan, product, base plan and offer that a purchase should buy.
 */
package top.solriza.yyp.core.payment

data class GooglePlayPurchaseTarget(
    val planId: String,
    val productId: String,
    val basePlanId: String,
    val offerId: String,
    val offerToken: String,
)
