/*
 * Loads and refreshes a Google Play membership paywall by pushing every result through setter
 * callbacks instead of returning it. loadPaywallData fetches the membership configuration, then
 * the billing products for its plans, then hands off to loadPaywallMemberDetail for the user's
 * rights. syncActivePurchases reports each active subscription to the server and afterwards
 * reloads member detail and configuration. The service loaders return Result values handled with
 * onSuccess and onFailure, and the loading flags are raised before each request and lowered after
 * it.
 */
package top.solriza.yyp.features.profile

import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.payment.GooglePlayBillingManager
import top.solriza.yyp.core.payment.GooglePlayBillingProduct

// The Google Play paywall's loading and syncing steps in another version's callback style, cut
// from GoogleMembershipPaywallScreen.kt when its screen moved to the state holders of .3 to .6.
// They call that version's service (Result-returning loaders, an Apple-style purchase payload)
// and nothing calls them, so this file stays out of the build.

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
    // Each entry splits into its purchase and product type; a failed sync rethrows at once, so
    // later subscriptions are not tried and the reloads below are skipped.
    activeSubscriptions.forEach { (purchase, productType) ->
        service.syncGooglePlayPurchase(
            token = session.token,
            purchasePayload = purchase.toApplePurchasePayload(productType),
        ).onSuccess {
            syncedAnyPurchase = true
        }.onFailure {
            throw it
        }
    }
    if (!syncedAnyPurchase) return

    setMembersLoading(true)
    loadPaywallMemberDetail(
        service = service,
        session = session,
        setMembersLoading = setMembersLoading,
        setUserRight = setUserRight,
    )
    // The configuration is reloaded only after the rights, once member detail has finished.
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
    // Error and price text are cleared first so messages from an earlier attempt do not linger
    // while loading.
    setErrorText("")
    setPriceText("")
    service.loadMembershipConfiguration()
        .onSuccess { loaded ->
            setConfig(loaded)
            // A plan already chosen is kept; only when none is chosen does the first plan become
            // the default.
            if (loaded.plans.isNotEmpty() && currentSelectedPlanId().isBlank()) {
                selectedPlanId(loaded.plans.first().id)
            }
            // Products are looked up for the loaded plans, so this runs only after the
            // configuration succeeded; a failure here keeps the configuration and selection and
            // only sets the error text.
            service.loadGooglePlayBillingProductsForPlans(loaded.plans)
                .onSuccess { loadedProducts ->
                    setProducts(loadedProducts)
                    // A successful call that finds no products is still reported through the error
                    // text.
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
            // On a configuration failure the products and plan choice are cleared, so no plan from
            // an earlier load stays selectable.
            selectedPlanId("")
            setErrorText(error.message ?: error.toString())
        }
    // The main flag drops before member detail is fetched, so the plans can show while the rights
    // still load; this fetch runs whether the configuration succeeded or failed.
    isLoading(false)
    loadPaywallMemberDetail(
        service = service,
        session = session,
        setMembersLoading = setMembersLoading,
        setUserRight = setUserRight,
    )
}

/**
 * A null session sends a null token; on failure the rights reset to empty instead of keeping
 * earlier values, and the members flag is lowered either way.
 */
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
            setUserRight(ProfileUserRightInfo.empty)
        }
    setMembersLoading(false)
}
