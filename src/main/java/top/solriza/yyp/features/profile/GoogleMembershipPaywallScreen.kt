/*
 * Builds the Google Play membership paywall screen and the alert notices used around purchases.
 * The composable keeps the screen's state in remembered mutable states. Once a valid session is
 * present, it loads plans and user rights, then syncs existing purchases when billing is
 * available, which can overwrite the loaded rights and configuration. The same states are passed
 * to GoogleMembershipPaywallSection, which reads and writes them. Putting a non-blank notice title
 * there opens the alert dialog at the end, and a locale change clears every error and notice text.
 */
package top.solriza.yyp.features.profile

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalContext
import java.util.concurrent.CancellationException
import kotlinx.coroutines.coroutineScope
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.payment.GooglePlayBillingManager
import top.solriza.yyp.core.payment.GooglePlayBillingProduct

/**
 * Title and message pair for a purchase alert, both resolved from localized strings when the
 * notice is built.
 */
internal data class GooglePlayPurchaseNotice(val title: String, val message: String)

/**
 * Notice for a purchase whose entitlement has not synced yet; strings are looked up per call, so
 * they follow the current locale.
 */
internal fun googlePlayEntitlementSyncPendingNotice(): GooglePlayPurchaseNotice =
    GooglePlayPurchaseNotice(
        title = AppStrings.get(R.string.shell_a6de88c09fb4),
        message = AppStrings.get(R.string.shell_a0f238109e11),
    )

internal fun googlePlayActiveMembershipNotice(userRight: ProfileUserRightInfo): GooglePlayPurchaseNotice {
    /**
     * Trimming first means an expiry of only spaces counts as blank and falls back to the dateless
     * message.
     */
    val expiry = userRight.expiryDate.trim()
    val message = if (expiry.isNotBlank()) {
        // The trimmed expiry is passed as the string's format argument.
        AppStrings.get(R.string.shell_c8d75c4db6fe, expiry)
    } else {
        AppStrings.get(R.string.shell_3f8be776afc8)
    }
    return GooglePlayPurchaseNotice(
        title = AppStrings.get(R.string.shell_ad1d953ccc36),
        message = message,
    )
}

/**
 * A new subscription is allowed only when status is false; the expiry date plays no part here.
 */
internal fun googlePlayMembershipAllowsNewSubscription(userRight: ProfileUserRightInfo): Boolean =
    !userRight.status

@Composable
fun GoogleMembershipPaywallScreen(
    session: AuthSession?,
    onBack: () -> Unit,
    onOpenWebDocumentUrl: (String) -> Unit,
    service: ProfileService = remember { ProfileService() },
) {
    val context = LocalContext.current
    // Keyed on the context, so a different context gets a new billing manager.
    val billingManager = remember(context) { GooglePlayBillingManager.create(context) }
    val scope = rememberCoroutineScope()
    val config = remember { mutableStateOf(MembershipConfiguration.empty) }
    val products = remember { mutableStateOf<List<GooglePlayBillingProduct>>(emptyList()) }
    val userRight = remember { mutableStateOf(ProfileUserRightInfo.empty) }
    // Both loading flags start true, and this composable never changes them itself when the
    // session is missing or invalid.
    val productLoading = remember { mutableStateOf(true) }
    val userRightLoading = remember { mutableStateOf(true) }
    val errorText = remember { mutableStateOf("") }
    val billingNoticeText = remember { mutableStateOf("") }
    val selectedPlanId = remember { mutableStateOf("") }
    val processing = remember { mutableStateOf(false) }
    val noticeTitle = remember { mutableStateOf("") }
    val noticeMessage = remember { mutableStateOf("") }
    // Runs on first composition and again whenever the locale revision changes, dropping texts
    // that were built in the previous language.
    LaunchedEffect(AppStrings.localeRevision) {
        errorText.value = ""
        billingNoticeText.value = ""
        noticeTitle.value = ""
        noticeMessage.value = ""
    }

    // Restarts, cancelling the running block, when the openid or token changes; a missing or
    // invalid session stops here without loading anything.
    LaunchedEffect(session?.openid, session?.token) {
        val activeSession = session?.takeIf { it.isValid } ?: return@LaunchedEffect
        // Waits for the plans and the rights before syncing purchases, so the sync's rights and
        // configuration overwrite the loaded ones rather than racing them.
        coroutineScope {
            paywallInitialLoads(
                service, activeSession, billingManager, productLoading, errorText, billingNoticeText,
                selectedPlanId, config, products, userRightLoading, userRight,
            )
        }
        // Syncing needs available billing; otherwise only the paywall data is shown.
        if (GooglePlayBillingManager.isAvailable) {
            // The sync runs only after the initial loads above have finished.
            try {
                syncActivePurchases(billingManager, service, activeSession, config, userRightLoading, userRight)
            } catch (error: CancellationException) {
                throw error
            } catch (_: Exception) {
                // Failures while syncing existing purchases are ignored.
            }
        }
    }

    // Passes every state holder down, so the section's writes show up in this screen's dialog and
    // effects.
    ProfileScaffold(
        title = AppStrings.get(R.string.shell_2efda4632a73),
        onBack = onBack,
        containerColor = profileCardContainer,
    ) { modifier ->
        GoogleMembershipPaywallSection(
            session = session,
            onNavigate = onOpenWebDocumentUrl,
            scope = scope,
            service = service,
            billingManager = billingManager,
            context = context,
            configLoading = productLoading,
            configError = errorText,
            selectedProductId = billingNoticeText,
            products = products,
            config = config,
            promoCode = selectedPlanId,
            userRight = userRight,
            userRightLoading = userRightLoading,
            processing = processing,
            noticeTitle = noticeTitle,
            noticeMessage = noticeMessage,
            modifier = modifier,
        )
    }

    // The dialog shows only while the title is non-blank; dismissing or confirming clears both
    // fields, which removes it.
    if (noticeTitle.value.isNotBlank()) {
        AlertDialog(
            onDismissRequest = {
                noticeTitle.value = ""
                noticeMessage.value = ""
            },
            confirmButton = {
                Button(
                    onClick = {
                        noticeTitle.value = ""
                        noticeMessage.value = ""
                    },
                ) {
                    // Confirm button label, resolved on each recomposition like the other texts.
                    Text(AppStrings.get(R.string.shell_0b16fbf918d2))
                }
            },
            title = { Text(noticeTitle.value) },
            text = { Text(noticeMessage.value) },
        )
    }
}
