package top.solriza.yyp.features.profile

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import java.util.concurrent.CancellationException
import kotlinx.coroutines.coroutineScope
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.payment.GooglePlayBillingManager
import top.solriza.yyp.core.payment.GooglePlayBillingProduct

internal data class GooglePlayPurchaseNotice(val title: String, val message: String)

internal fun googlePlayEntitlementSyncPendingNotice(): GooglePlayPurchaseNotice =
    GooglePlayPurchaseNotice(
        title = AppStrings.get(R.string.shell_a6de88c09fb4),
        message = AppStrings.get(R.string.shell_a0f238109e11),
    )

internal fun googlePlayActiveMembershipNotice(userRight: ProfileUserRightInfo): GooglePlayPurchaseNotice {
    /**
     * A blank or whitespace-only expiry date gives the message without a date.
     */
    val expiry = userRight.expiryDate.trim()
    val message = if (expiry.isNotBlank()) {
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
 * A new subscription is allowed only while the user has no active membership status.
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
    // Recreated only when the context changes, so recompositions reuse the same billing manager.
    val billingManager = remember(context) { GooglePlayBillingManager.create(context) }
    val scope = rememberCoroutineScope()
    var config by remember { mutableStateOf(MembershipConfiguration.empty) }
    var products by remember { mutableStateOf<List<GooglePlayBillingProduct>>(emptyList()) }
    var userRight by remember { mutableStateOf(ProfileUserRightInfo.empty) }
    var isLoading by remember { mutableStateOf(true) }
    var membersLoading by remember { mutableStateOf(true) }
    var errorText by remember { mutableStateOf("") }
    var priceText by remember { mutableStateOf("") }
    var selectedPlanId by remember { mutableStateOf("") }
    var isPurchasing by remember { mutableStateOf(false) }
    var noticeTitle by remember { mutableStateOf("") }
    var noticeMessage by remember { mutableStateOf("") }
    // These texts were resolved in the previous locale, so they are cleared when the locale
    // revision changes.
    LaunchedEffect(AppStrings.localeRevision) {
        errorText = ""
        priceText = ""
        noticeTitle = ""
        noticeMessage = ""
    }

    // Keyed on openid and token: a user or token change cancels the running load and starts a new
    // one.
    LaunchedEffect(session?.openid, session?.token) {
        // Waits for all loading to finish before syncing purchases, so the sync's member detail
        // and configuration overwrite the loaded ones rather than racing them.
        coroutineScope {
            loadPaywallData(
                service = service,
                session = session,
                billingManager = billingManager,
                isLoading = { isLoading = it },
                setErrorText = { errorText = it },
                setPriceText = { priceText = it },
                selectedPlanId = { selectedPlanId = it },
                currentSelectedPlanId = { selectedPlanId },
                setConfig = { config = it },
                setProducts = { products = it },
                setMembersLoading = { membersLoading = it },
                setUserRight = { userRight = it },
            )
        }
        // Syncing needs a valid session token and available billing; otherwise only the paywall
        // data is shown.
        if (session != null && session.isValid && GooglePlayBillingManager.isAvailable) {
            try {
                syncActivePurchases(
                    billingManager = billingManager,
                    service = service,
                    session = session,
                    setConfig = { config = it },
                    setMembersLoading = { membersLoading = it },
                    setUserRight = { userRight = it },
                )
            } catch (error: CancellationException) {
                // Rethrow cancellation so that a session change or leaving the screen stops this
                // effect instead of the catch-all below absorbing it.
                throw error
            } catch (_: Exception) {
                // Failures while syncing existing purchases are ignored.
            }
        }
    }

    ProfileScaffold(
        title = AppStrings.get(R.string.shell_2efda4632a73),
        onBack = onBack,
        containerColor = profileCardContainer,
    ) { modifier ->
        GoogleMembershipPaywallContent(
            session = session,
            onOpenWebDocumentUrl = onOpenWebDocumentUrl,
            scope = scope,
            service = service,
            billingManager = billingManager,
            context = context,
            isLoading = isLoading,
            errorText = errorText,
            priceText = priceText,
            products = products,
            config = config,
            selectedPlanId = selectedPlanId,
            userRight = userRight,
            membersLoading = membersLoading,
            isPurchasing = isPurchasing,
            setNoticeTitle = { noticeTitle = it },
            setNoticeMessage = { noticeMessage = it },
            modifier = modifier,
        )
    }

    // The dialog shows only when a title is set; a message without a title is not displayed.
    if (noticeTitle.isNotBlank()) {
        AlertDialog(
            onDismissRequest = {
                noticeTitle = ""
                noticeMessage = ""
            },
            confirmButton = {
                Button(
                    onClick = {
                        noticeTitle = ""
                        noticeMessage = ""
                    },
                ) {
                    Text(AppStrings.get(R.string.shell_0b16fbf918d2))
                }
            },
            title = { Text(noticeTitle) },
            text = { Text(noticeMessage) },
        )
    }
}

private suspend fun syncActivePurchases(
    billingManager: GooglePlayBillingManager?,
    service: ProfileService,
    session: AuthSession,
    setConfig: (MembershipConfiguration) -> Unit,
    setMembersLoading: (Boolean) -> Unit,
    setUserRight: (ProfileUserRightInfo) -> Unit,
) {
    // A null billing manager gives an empty list, so nothing is synced.
    val activeSubscriptions = billingManager?.loadActiveSubscriptions().orEmpty()
    if (activeSubscriptions.isEmpty()) return

    var syncedAnyPurchase = false
    activeSubscriptions.forEach { (purchase, productType) ->
        service.syncGooglePlayPurchase(
            token = session.token,
            purchasePayload = purchase.toApplePurchasePayload(productType),
        ).onSuccess {
            syncedAnyPurchase = true
        }.onFailure {
            // The first failed sync aborts the rest of the loop; the exception reaches the
            // effect's catch, and no member refresh follows.
            throw it
        }
    }
    // Member detail and configuration are reloaded only once a purchase sync has succeeded.
    if (!syncedAnyPurchase) return

    setMembersLoading(true)
    loadPaywallMemberDetail(
        service = service,
        session = session,
        setMembersLoading = setMembersLoading,
        setUserRight = setUserRight,
    )
    service.loadMembershipConfiguration()
        .onSuccess(setConfig)
        .onFailure {
            // The current configuration is kept on failure.
        }
}

private suspend fun loadPaywallData(
    service: ProfileService,
    session: AuthSession?,
    billingManager: GooglePlayBillingManager?,
    isLoading: (Boolean) -> Unit,
    setErrorText: (String) -> Unit,
    setPriceText: (String) -> Unit,
    selectedPlanId: (String) -> Unit,
    currentSelectedPlanId: () -> String,
    setConfig: (MembershipConfiguration) -> Unit,
    setProducts: (List<GooglePlayBillingProduct>) -> Unit,
    setMembersLoading: (Boolean) -> Unit,
    setUserRight: (ProfileUserRightInfo) -> Unit,
) {
    isLoading(true)
    setMembersLoading(true)
    setErrorText("")
    setPriceText("")
    service.loadMembershipConfiguration()
        .onSuccess { loaded ->
            setConfig(loaded)
            // Keeps a plan the user already picked across reloads; the first plan is chosen only
            // when nothing is selected.
            if (loaded.plans.isNotEmpty() && currentSelectedPlanId().isBlank()) {
                selectedPlanId(loaded.plans.first().id)
            }
            service.loadGooglePlayBillingProductsForPlans(loaded.plans)
                .onSuccess { loadedProducts ->
                    setProducts(loadedProducts)
                    if (loadedProducts.isEmpty()) {
                        setErrorText(AppStrings.get(R.string.shell_5aeb4ce826f5))
                    }
                }
                .onFailure { error ->
                    setErrorText(error.message ?: error.toString())
                }
        }
        .onFailure { error ->
            setProducts(emptyList())
            // Without a configuration no plan can be valid, so the selection is cleared.
            selectedPlanId("")
            setErrorText(error.message ?: error.toString())
        }
    // Plans and products can show while the member detail is still loading under its own flag.
    isLoading(false)
    loadPaywallMemberDetail(
        service = service,
        session = session,
        setMembersLoading = setMembersLoading,
        setUserRight = setUserRight,
    )
}

private suspend fun loadPaywallMemberDetail(
    service: ProfileService,
    session: AuthSession?,
    setMembersLoading: (Boolean) -> Unit,
    setUserRight: (ProfileUserRightInfo) -> Unit,
) {
    setMembersLoading(true)
    service.loadUserRight(session?.token, fallback = null)
        .onSuccess { loaded ->
            setUserRight(loaded)
        }
        .onFailure {
            // On failure the rights are reset to empty instead of keeping values from an earlier
            // session.
            setUserRight(ProfileUserRightInfo.empty)
        }
    setMembersLoading(false)
}
