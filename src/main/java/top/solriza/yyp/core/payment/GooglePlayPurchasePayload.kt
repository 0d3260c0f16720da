/*
 * Carries one subscription purchase's token, state, acknowledgement flag, signature and raw JSON
 * alongside its product identifiers.
 */
package top.solriza.yyp.core.payment

data class GooglePlayPurchasePayload(
    val productId: String,
    val purchaseToken: String,
    val packageName: String,
    val orderId: String,
    val products: List<String>,
    val purchaseState: Int,
    val acknowledged: Boolean,
    val signature: String,
    val originalJson: String,
)
