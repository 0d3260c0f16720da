/*
 * Renders the purchase controls of the membership paywall from state and callbacks supplied by the
 * caller, keeping no state of its own. It first resolves the selected plan, then derives whether
 * buying is allowed. It passes the plan, user right and loading and processing flags to
 * googleMembershipButtonText to label the buy button. The compact flag changes both the spacing
 * and which secondary actions appear below the button.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppColors

// Draws the action panel for the membership paywall: the buy button with its progress state, and
// either the compact auxiliary actions or the full list of agreement and management buttons.
@Composable
internal fun GoogleMembershipActionPanel(
    modifier: Modifier,
    compact: Boolean,
    configuration: MembershipConfiguration,
    selectedPlanId: String,
    userRight: ProfileUserRightInfo,
    userRightLoading: Boolean,
    processing: Boolean,
    canPurchase: Boolean,
    onOpenWebDocumentUrl: (String) -> Unit,
    onBuy: () -> Unit,
    onSyncPurchases: () -> Unit,
    onManageSubscriptions: () -> Unit
) {
    // If no plan matches selectedPlanId, the first plan is used instead, so an unknown id still
    // shows a plan; only an empty plan list makes selectedPlan null.
    val selectedPlan = configuration.plans.firstOrNull { it.id == selectedPlanId } ?: configuration.plans.firstOrNull()
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(if (compact) 4.dp else 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // All four conditions must hold, so a null plan disables the button even when canPurchase
        // is true, and so does a user right that is still loading.
        val canBuy = !processing && !userRightLoading && selectedPlan != null && canPurchase
        Button(
            onClick = onBuy,
            enabled = canBuy,
            modifier = Modifier
                .widthIn(max = 420.dp)
                .fillMaxWidth()
                .height(44.dp),
            colors = ButtonDefaults.buttonColors(containerColor = AppColors.brand)
        ) {
            // The spinner appears before the label only while processing, and canBuy is false
            // then, so the button cannot be tapped again mid-purchase.
            if (processing) {
                CircularProgressIndicator(
                    color = AppColors.surface,
                    strokeWidth = 2.dp
                )
                // This spacer has no size of its own; its 4dp of horizontal padding on each side
                // puts about 8dp between the spinner and the label.
                Spacer(modifier = Modifier.padding(horizontal = 4.dp))
            }
            Text(
                text = googleMembershipButtonText(
                    userRight,
                    selectedPlan,
                    processing,
                    canPurchase,
                    userRightLoading
                )
            )
        }
        // Compact mode hands the same callbacks and the processing flag to the auxiliary actions
        // instead of showing the text and buttons below.
        if (compact) {
            GoogleMembershipCompactAuxiliaryActions(
                processing,
                onOpenWebDocumentUrl,
                onSyncPurchases,
                onManageSubscriptions
            )
        } else {
            // This column is capped at 640dp, wider than the 420dp limit on the buy button.
            Column(
                modifier = Modifier.widthIn(max = 640.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = AppStrings.get(R.string.shell_b0730151b39b),
                    color = profileMutedText,
                    style = MaterialTheme.typography.bodySmall
                )
                MembershipAgreementNotice(onOpenWebDocumentUrl)
                // Sync and manage are disabled while processing, so neither can start during a
                // purchase in progress.
                TextButton(
                    onClick = onSyncPurchases,
                    enabled = !processing
                ) {
                    Text(AppStrings.get(R.string.shell_a230462088))
                }
                TextButton(
                    onClick = onManageSubscriptions,
                    enabled = !processing
                ) {
                    Text(AppStrings.get(R.string.shell_x1830812449))
                }
            }
        }
    }
}
