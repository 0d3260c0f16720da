/*
 * Provides pieces of the Google Play membership paywall: a compact footer with an agreement link
 * and purchase sync and subscription buttons, a conversion from a membership plan to a Play
 * purchase target, the main purchase button label, and a lookup of the hosting Activity from a
 * Context. The composable holds no state; it forwards each click to a caller callback and disables
 * both buttons while processing is true. The label function returns the first state that matches,
 * in a fixed priority order.
 */
package top.solriza.yyp.features.profile

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.config.AppConfig
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.payment.GooglePlayPurchaseTarget
import top.solriza.yyp.core.ui.AppColors

@Composable
internal fun GoogleMembershipCompactAuxiliaryActions(
    processing: Boolean,
    onOpenWebDocumentUrl: (String) -> Unit,
    onSyncPurchases: () -> Unit,
    onManageSubscriptions: () -> Unit,
) {
    // The width cap keeps the agreement text centred on wide screens, and FlowRow lets the plain
    // and linked text wrap onto separate lines when space runs out.
    FlowRow(
        modifier = Modifier.widthIn(max = 640.dp).fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalArrangement = Arrangement.Center,
    ) {
        Text(
            AppStrings.get(R.string.shell_19971dd38fe5),
            color = profileMutedText,
            style = MaterialTheme.typography.bodySmall
        )
        Text(
            AppStrings.get(R.string.shell_44d66efedf67),
            modifier = Modifier.clickable {
                // The URL comes from AppConfig and goes to the caller, which decides how to show
                // the page.
                onOpenWebDocumentUrl(AppConfig.memberAgreementUrl)
            },
            color = AppColors.brand,
            style = MaterialTheme.typography.bodySmall
        )
    }
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Sync and manage are both disabled during processing so a new Play request cannot start
        // while one is still running.
        TextButton(
            onClick = onSyncPurchases,
            enabled = !processing,
            modifier = Modifier.height(36.dp),
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 0.dp)
        ) { Text(AppStrings.get(R.string.shell_2935ae74292a), style = MaterialTheme.typography.bodySmall) }
        Text("｜", color = profileMutedText)
        TextButton(
            onClick = onManageSubscriptions,
            enabled = !processing,
            modifier = Modifier.height(36.dp),
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 0.dp)
        ) { Text(AppStrings.get(R.string.shell_1d14be629fcc), style = MaterialTheme.typography.bodySmall) }
    }
}

// Plans without a Play product id cannot be bought through Google Play.
internal fun MembershipPlan.toGooglePlayTarget(): GooglePlayPurchaseTarget? {
    val product = productId.trim()
    // A whitespace-only product id is treated as missing. Base plan and offer ids are trimmed but
    // may end up blank.
    if (product.isBlank()) return null
    return GooglePlayPurchaseTarget(
        planId = id,
        productId = product,
        basePlanId = basePlanId.trim(),
        offerId = offerId.trim(),
        offerToken = ""
    )
}

fun googleMembershipButtonText(
    userRight: ProfileUserRightInfo,
    plan: MembershipPlan?,
    processing: Boolean,
    canPurchase: Boolean,
    userRightLoading: Boolean = false,
): String = when {
    // Order decides the label. For example, processing true with a null plan shows the processing
    // text, and an active right outranks canPurchase being false. The final branch uses the plan's
    // price, or a fallback string when the price is blank.
    processing -> AppStrings.get(R.string.shell_191c53a0aab4)
    userRightLoading -> AppStrings.get(R.string.shell_d531411b3672)
    plan == null -> AppStrings.get(R.string.shell_e30b58c9e068)
    userRight.status -> AppStrings.get(R.string.shell_a4b627d05182)
    !canPurchase -> AppStrings.get(R.string.shell_f708ac3b30b5)
    else -> AppStrings.get(R.string.shell_b1c71324c824, plan.priceText.ifBlank { AppStrings.get(R.string.shell_ed6b21268848) })
}

// Walks the ContextWrapper chain up to the hosting Activity.
internal fun Context.findActivity(): Activity? {
    var current: Context? = this
    // The Activity check comes before unwrapping because an Activity is itself a ContextWrapper.
    // The walk returns null once a base context is not a wrapper.
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    return null
}
