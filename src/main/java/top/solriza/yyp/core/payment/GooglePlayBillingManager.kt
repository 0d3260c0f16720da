/*
 * Exposes a Google Play billing interface that performs no billing. Both query methods return
 * empty lists, a purchase attempt always throws an ApiException with a localized message, and
 * isAvailable is fixed to false.
 */
package top.solriza.yyp.core.payment

import android.app.Activity
import android.content.Context
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.ApiException

class GooglePlayBillingManager private constructor() {
    suspend fun querySubscriptionProducts(
        plans: List<GooglePlayPurchaseTarget>,
    ): List<GooglePlayBillingProduct> = emptyList()

    suspend fun launchSubscriptionPurchase(
        activity: Activity,
        target: GooglePlayPurchaseTarget,
        openid: String,
    ): GooglePlayPurchasePayload {
        throw ApiException(AppStrings.get(R.string.shell_914df30b73f5))
    }

    suspend fun queryActiveSubscriptionPurchases(): List<GooglePlayPurchasePayload> = emptyList()

    companion object {
        val isAvailable: Boolean = false

        // Returns a new instance on each call and does not read the context.
        fun create(context: Context): GooglePlayBillingManager = GooglePlayBillingManager()
    }
}
