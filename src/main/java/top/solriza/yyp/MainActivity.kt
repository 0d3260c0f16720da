/*
 * Gates the app behind privacy consent, then hosts the Compose UI and owns the signed-in session,
 * sign-in flows and incoming deep-link routing. The Compose-observed fields carry session,
 * progress, message and route state into `SolriZaApp`, and its callbacks come back into the
 * methods here. Native sign-ins (WeChat, Google, mini program, dev) run as coroutines on
 * `activityScope`. Apple and Huawei web sign-ins store an expected state string, open
 * `AuthWebViewActivity`, and check that state when the callback URI returns through
 * `handleAuthCallback`. Every successful sign-in ends in `completeLogin`, which persists the
 * session before publishing it.
 */
package top.solriza.yyp

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.Base64
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONObject
import top.solriza.yyp.core.auth.AppleWebLoginCredential
import top.solriza.yyp.core.auth.AuthService
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.auth.AuthSessionStore
import top.solriza.yyp.core.auth.AuthWebViewActivity
import top.solriza.yyp.core.auth.GoogleAuthManager
import top.solriza.yyp.core.auth.GoogleLoginCancelledException
import top.solriza.yyp.core.auth.WechatAuthManager
import top.solriza.yyp.core.config.ApiEnvironmentConfig
import top.solriza.yyp.core.config.AppConfig
import top.solriza.yyp.core.localization.AppLocaleManager
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.media.AppMediaNavigation
import top.solriza.yyp.core.privacy.PrivacyConsentStore
import top.solriza.yyp.core.ui.AppAppearanceStore
import top.solriza.yyp.core.ui.applyAppAppearanceNightMode
import top.solriza.yyp.core.ui.enableYypEdgeToEdge
import top.solriza.yyp.core.web.AppWebViewActivity
import top.solriza.yyp.features.checkin.CheckinDebugOptions
import top.solriza.yyp.ui.SolriZaApp
import top.solriza.yyp.ui.screens.PrivacyConsentScreen

class MainActivity : AppCompatActivity() {
    private val authService = AuthService()
    /**
     * SupervisorJob keeps one failed child from cancelling the others. `Main.immediate` runs a
     * launch from the main thread at once, up to its first suspension, so `isAuthenticating` is
     * set before the click handler returns.
     */
    private val activityScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private lateinit var sessionStore: AuthSessionStore
    private lateinit var privacyConsentStore: PrivacyConsentStore
    /**
     * The expected web-login state for the Apple flow. Null means no Apple web login is pending.
     * It is written to the saved instance state so it survives recreation while the web view is in
     * front.
     */
    private var pendingAppleState: String? = null
    /**
     * Same role as `pendingAppleState`, but for the Huawei web flow.
     */
    private var pendingHuaweiState: String? = null
    /**
     * Route path of the launch intent that was already handled. `onCreate` re-reads the same
     * intent after recreation, and this value stops it from being routed twice.
     */
    private var acceptedInitialRoutePath: String? = null
    /**
     * Holds the latest intent that arrives before consent, so it can be replayed once consent is
     * given.
     */
    private var pendingInitialIntent: Intent? = null

    /**
     * Assigning any of these Compose states recomposes the `setContent` tree.
     */
    private var session by mutableStateOf<AuthSession?>(null)
    private var hasPrivacyConsent by mutableStateOf(false)
    private var isAuthenticating by mutableStateOf(false)
    private var authMessage by mutableStateOf<String?>(null)
    private var pendingExternalRoutePath by mutableStateOf<String?>(null)
    /**
     * Bumped on every accepted route, so the same path arriving twice still reads as a new event
     * to the UI.
     */
    private var externalRouteSerial by mutableStateOf(0L)

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // `authMessage` holds text already resolved from resources, so it is dropped instead of
        // staying in the previous configuration's language.
        AppLocaleManager.onConfigurationChanged()
        authMessage = null
    }

    /**
     * Registered as a field initializer so registration happens before the activity starts, as the
     * result API requires.
     */
    private val authWebLoginLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode != Activity.RESULT_OK) {
            // A non-OK result counts as a cancel only while a web login is pending; any other
            // non-OK result is ignored.
            if (pendingAppleState != null || pendingHuaweiState != null) {
                handleWebLoginCancel()
            }
            return@registerForActivityResult
        }
        // An OK result whose data URI is not a recognised `yyp` callback clears both pending
        // states and shows a generic message.
        if (!handleAuthCallback(result.data?.data)) {
            clearPendingWebLoginState()
            authMessage = AppStrings.get(R.string.locale_a65bd2b7ea4f)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Night mode is applied before `super.onCreate` so the first inflation already uses the
        // stored appearance.
        applyAppAppearanceNightMode(AppAppearanceStore(this).load())
        super.onCreate(savedInstanceState)
        enableYypEdgeToEdge()
        ApiEnvironmentConfig.initialize(this)
        CheckinDebugOptions.initialize(this)
        // Restored before routing, so a callback delivered in the launch intent can still be
        // matched against its state.
        pendingAppleState = savedInstanceState?.getString(KEY_PENDING_APPLE_STATE)
        pendingHuaweiState = savedInstanceState?.getString(KEY_PENDING_HUAWEI_STATE)
        acceptedInitialRoutePath = savedInstanceState?.getString(KEY_ACCEPTED_INITIAL_ROUTE_PATH)
        sessionStore = AuthSessionStore(this)
        privacyConsentStore = PrivacyConsentStore(this)
        hasPrivacyConsent = privacyConsentStore.hasAcceptedCurrentVersion
        // The session is loaded and the launch intent routed only with consent. Otherwise the
        // intent waits in `pendingInitialIntent`.
        if (hasPrivacyConsent) {
            session = sessionStore.load()
            acceptInitialExternalRoute(intent)
        } else {
            pendingInitialIntent = intent
        }

        setContent {
            // Switches to the main UI as soon as `hasPrivacyConsent` flips, with no restart
            // needed.
            if (hasPrivacyConsent) {
                SolriZaApp(
                    session = session,
                    isAuthenticating = isAuthenticating,
                    authMessage = authMessage,
                    externalRoutePath = pendingExternalRoutePath,
                    externalRouteSerial = externalRouteSerial,
                    canUseGoogleLogin = authService.canUseGoogleLogin,
                    canUseWechatLogin = authService.canUseWechatLogin,
                    canUseHuaweiLogin = authService.canUseHuaweiLogin,
                    canUseDevLogin = authService.canUseDevLogin,
                    canUseMiniProgramLogin = authService.canUseMiniProgramLogin,
                    onGoogleLogin = ::loginWithGoogle,
                    onWechatLogin = ::loginWithWechat,
                    onAppleLogin = ::startAppleWebLogin,
                    onHuaweiLogin = ::startHuaweiWebLogin,
                    onDebugLogin = ::debugLogin,
                    onMiniProgramLogin = ::loginWithMiniProgram,
                    onLogout = ::logout,
                    onSessionUpdated = ::completeLogin,
                    onOpenExternalUrl = ::openExternalUrl,
                    onOpenProfileWebDocumentUrl = ::openProfileWebDocumentUrl,
                    onExternalRouteConsumed = { pendingExternalRoutePath = null },
                )
            } else {
                PrivacyConsentScreen(
                    onAccept = ::acceptPrivacyConsent,
                    onDecline = ::declinePrivacyConsent,
                    onOpenDocument = ::openProfileWebDocumentUrl,
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // `setIntent` makes later `intent` reads see this one. Before consent, each new intent
        // replaces the stashed one, so only the newest is replayed.
        setIntent(intent)
        if (!hasPrivacyConsent) {
            pendingInitialIntent = intent
            return
        }
        // An intent that targets the product already on screen is not routed again.
        if (AppMediaNavigation.targetsCurrentProductPath(intent)) return
        acceptExternalRoute(intent)
    }

    /**
     * Consent is stored and the session loaded before `hasPrivacyConsent` flips. The first main-UI
     * composition therefore sees the session, and the stashed intent is cleared before it is
     * replayed.
     */
    private fun acceptPrivacyConsent() {
        privacyConsentStore.acceptCurrentVersion()
        session = sessionStore.load()
        hasPrivacyConsent = true
        pendingInitialIntent?.let { startIntent ->
            pendingInitialIntent = null
            acceptInitialExternalRoute(startIntent)
        }
    }

    private fun declinePrivacyConsent() {
        // Declining closes the activity, and nothing is stored.
        finish()
    }

    /**
     * Example: after a launch with path P is handled, `acceptedInitialRoutePath` is P. A rotation
     * recreates the activity with the same intent, the values match, and routing is skipped. The
     * path is recorded only when routing succeeded.
     */
    private fun acceptInitialExternalRoute(sourceIntent: Intent?) {
        val routePath = sourceIntent.routePathFromIntent()
        if (routePath != null && routePath == acceptedInitialRoutePath) return
        if (acceptExternalRoute(sourceIntent)) {
            acceptedInitialRoutePath = routePath
        }
    }

    private fun acceptExternalRoute(sourceIntent: Intent?): Boolean {
        // Auth callbacks take priority and are never forwarded to the UI as routes. The method
        // returns false only when the intent has neither a callback nor a route.
        if (handleAuthCallback(sourceIntent?.data)) return true
        val routePath = sourceIntent.routePathFromIntent() ?: return false
        pendingExternalRoutePath = routePath
        externalRouteSerial += 1L
        return true
    }

    private fun Intent?.routePathFromIntent(): String? {
        // A media-card product path wins. Otherwise any non-blank data string is used as the
        // route.
        return AppMediaNavigation.productPathFromMediaCardIntent(this)
            ?: this?.dataString?.takeIf { it.isNotBlank() }
    }

    private fun loginWithWechat() {
        // Each native sign-in ignores taps while another is running. A disabled provider only
        // shows a message, and no coroutine is started.
        if (isAuthenticating) return
        if (!authService.canUseWechatLogin) {
            authMessage = AppStrings.get(R.string.locale_a741cc10e366)
            return
        }
        activityScope.launch {
            isAuthenticating = true
            authMessage = null
            try {
                val authCode = WechatAuthManager.requestAuthCode(this@MainActivity)
                completeLogin(authService.loginWithWechatCode(authCode))
            } catch (error: Exception) {
                // The exception message is shown when present, otherwise a localized fallback.
                // `finally` always clears the progress flag.
                authMessage = error.message ?: AppStrings.get(R.string.locale_e715d0da4a8c)
            } finally {
                isAuthenticating = false
            }
        }
    }

    private fun loginWithGoogle() {
        if (isAuthenticating) return
        if (!authService.canUseGoogleLogin) {
            authMessage = AppStrings.get(R.string.locale_93ed55e19097)
            return
        }
        activityScope.launch {
            isAuthenticating = true
            authMessage = null
            try {
                val googleCredential = GoogleAuthManager.requestCredential(
                    activity = this@MainActivity,
                    serverClientId = AppConfig.googleWebClientId,
                )
                completeLogin(authService.loginWithGoogleCredential(googleCredential))
            } catch (error: GoogleLoginCancelledException) {
                // A user cancel leaves no message on screen.
                authMessage = null
            } catch (error: Exception) {
                authMessage = error.message ?: AppStrings.get(R.string.locale_ab7cf7c3c9d2)
            } finally {
                isAuthenticating = false
            }
        }
    }

    private fun loginWithMiniProgram() {
        if (isAuthenticating) return
        if (!authService.canUseMiniProgramLogin) {
            authMessage = AppStrings.get(R.string.locale_82f593d1c9d3)
            return
        }
        activityScope.launch {
            isAuthenticating = true
            authMessage = null
            try {
                val miniProgramCode = WechatAuthManager.requestMiniProgramLoginCode(this@MainActivity)
                completeLogin(authService.loginWithMiniProgramCode(miniProgramCode))
            } catch (error: Exception) {
                authMessage = error.message ?: AppStrings.get(R.string.locale_c231f99e0662)
            } finally {
                isAuthenticating = false
            }
        }
    }

    private fun startAppleWebLogin() {
        // The request is built synchronously and its state is stored before the web view opens.
        // The callback later compares against this value. `isAuthenticating` stays false while the
        // web page is open.
        if (isAuthenticating) return
        try {
            val request = authService.buildAppleWebLoginRequest()
            pendingAppleState = request.state
            authMessage = null
            openAuthWebLoginUrl(
                url = request.url,
                titleResId = R.string.locale_3c7823559f47,
                fallbackMessage = AppStrings.get(R.string.locale_c3eaa35edf5f),
            )
        } catch (error: Exception) {
            authMessage = error.message ?: AppStrings.get(R.string.locale_2908d438e83e)
        }
    }

    private fun startHuaweiWebLogin() {
        // Same flow as the Apple login, but with an availability check first.
        if (isAuthenticating) return
        if (!authService.canUseHuaweiLogin) {
            authMessage = AppStrings.get(R.string.locale_02ebf02c4f7b)
            return
        }
        try {
            val request = authService.buildHuaweiWebLoginRequest()
            pendingHuaweiState = request.state
            authMessage = null
            openAuthWebLoginUrl(
                url = request.url,
                titleResId = R.string.locale_02a00a254775,
                fallbackMessage = AppStrings.get(R.string.locale_43a8f008f1e0),
            )
        } catch (error: Exception) {
            authMessage = error.message ?: AppStrings.get(R.string.locale_aab3c9b80dc6)
        }
    }

    private fun debugLogin() {
        // Follows the same progress and error handling as the other native sign-ins.
        if (isAuthenticating) return
        activityScope.launch {
            isAuthenticating = true
            authMessage = null
            try {
                completeLogin(authService.loginWithDevSession())
            } catch (error: Exception) {
                authMessage = error.message ?: AppStrings.get(R.string.locale_f07860257157)
            } finally {
                isAuthenticating = false
            }
        }
    }

    private fun logout() {
        // Local state is cleared first so the UI signs out at once. Clearing the Google credential
        // state runs afterwards in the background.
        sessionStore.clear()
        session = null
        authMessage = null
        activityScope.launch {
            GoogleAuthManager.clearCredentialState(this@MainActivity)
        }
    }

    private fun completeLogin(nextSession: AuthSession) {
        // Saved before publishing, so the stored session never lags behind the one on screen. The
        // UI also calls this through `onSessionUpdated` to replace the session.
        sessionStore.save(nextSession)
        session = nextSession
        authMessage = null
    }

    private fun openExternalUrl(url: String) {
        try {
            // A URL that no installed app can open ends in a message instead of a crash.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (error: ActivityNotFoundException) {
            authMessage = AppStrings.get(R.string.locale_a40e07f2dd93)
        }
    }

    private fun openAuthWebLoginUrl(
        url: String,
        titleResId: Int,
        fallbackMessage: String,
    ) {
        try {
            // The outcome returns through `authWebLoginLauncher`. A missing activity shows the
            // provider-specific fallback message.
            authWebLoginLauncher.launch(AuthWebViewActivity.createIntent(this, url, titleResId))
        } catch (error: ActivityNotFoundException) {
            authMessage = fallbackMessage
        }
    }

    private fun openProfileWebDocumentUrl(url: String) {
        // Known legal and contact documents open in the in-app web view with a title. Any other
        // URL goes to an external app.
        val titleResId = profileWebDocumentTitle(url)
        if (titleResId == null) {
            openExternalUrl(url)
            return
        }
        try {
            startActivity(
                AppWebViewActivity.createIntent(
                    context = this,
                    url = url,
                    title = titleResId,
                ),
            )
        } catch (error: ActivityNotFoundException) {
            authMessage = AppStrings.get(R.string.locale_eb1e398c45b5)
        }
    }

    private fun profileWebDocumentTitle(url: String): Int? {
        // Matching ignores surrounding spaces and any query string. For example, a configured
        // privacy-policy URL followed by `?lang=en` still maps to its title.
        return when (url.trim().substringBefore("?")) {
            AppConfig.memberAgreementUrl -> R.string.locale_d03f1845c71d
            AppConfig.privacyPolicyUrl -> R.string.locale_8c276c1fea2d
            AppConfig.contactUrl -> R.string.locale_152d3db75889
            AppConfig.userAgreementUrl -> R.string.locale_0399ad7167e0
            else -> null
        }
    }

    private fun handleAuthCallback(callbackUri: Uri?): Boolean {
        // Only the `yyp` scheme with one of two hosts counts. The method returns true even when
        // the handler rejects the callback, so a callback URI never becomes a UI route.
        if (callbackUri?.scheme != "yyp") return false
        return when (callbackUri.host) {
            "apple-web-login" -> {
                handleAppleWebCallback(callbackUri)
                true
            }

            "huawei-web-login" -> {
                handleHuaweiWebCallback(callbackUri)
                true
            }

            else -> false
        }
    }

    private fun handleAppleWebCallback(callbackUri: Uri) {
        // A provider error ends the pending Apple login and shows the error text as is.
        val callbackError = callbackUri.getQueryParameter("error").orEmpty()
        if (callbackError.isNotBlank()) {
            pendingAppleState = null
            authMessage = callbackError
            return
        }
        val callbackState = callbackUri.getQueryParameter("state").orEmpty()
        // On a missing or mismatched state the method returns early, and `pendingAppleState` keeps
        // its value.
        if (!consumeExpectedState(pendingAppleState, callbackState, "Apple")) return
        // Either parameter name is accepted. Without either, an empty token is passed on.
        val identityToken = callbackUri.getQueryParameter("identityToken")
            ?: callbackUri.getQueryParameter("id_token")
            ?: ""
        // If no identifier is sent, the `sub` claim is read from the token, which gives an empty
        // string when it cannot be decoded.
        val userIdentifier = callbackUri.getQueryParameter("userIdentifier")
            ?: appleUserIdentifierFromIdentityToken(identityToken)
        val email = callbackUri.getQueryParameter("email").orEmpty()
        activityScope.launch {
            isAuthenticating = true
            authMessage = null
            try {
                completeLogin(
                    authService.loginWithAppleCredential(
                        AppleWebLoginCredential(identityToken, userIdentifier, email),
                    ),
                )
            } catch (error: Exception) {
                authMessage = error.message ?: AppStrings.get(R.string.locale_aad3535e734f)
            } finally {
                // The pending state is cleared only after the sign-in attempt, whether it
                // succeeded or failed.
                pendingAppleState = null
                isAuthenticating = false
            }
        }
    }

    private fun handleHuaweiWebCallback(callbackUri: Uri) {
        val callbackError = callbackUri.getQueryParameter("error").orEmpty()
        if (callbackError.isNotBlank()) {
            pendingHuaweiState = null
            authMessage = callbackError
            return
        }
        val payload = callbackUri.getQueryParameter("payload").orEmpty()
        // The Huawei state is not a plain query parameter. `authService` extracts it from the
        // payload.
        val callbackState = authService.huaweiWebPayloadState(payload)
        if (!consumeExpectedState(pendingHuaweiState, callbackState, AppStrings.get(R.string.locale_c57df07ccde8))) return
        try {
            // This login runs directly on the calling thread, not in a coroutine.
            completeLogin(authService.loginWithHuaweiWebPayload(payload))
        } catch (error: Exception) {
            authMessage = error.message ?: AppStrings.get(R.string.locale_2fe3f715f5d5)
        } finally {
            pendingHuaweiState = null
            isAuthenticating = false
        }
    }

    private fun handleWebLoginCancel() {
        // Cancelling drops both pending states, since only one web flow can have been opened from
        // here.
        clearPendingWebLoginState()
        authMessage = null
    }

    private fun clearPendingWebLoginState() {
        pendingAppleState = null
        pendingHuaweiState = null
    }

    private fun consumeExpectedState(
        expectedState: String?,
        callbackState: String,
        providerName: String,
    ): Boolean {
        // A blank expected state means no web login was started here, or it was already used up.
        if (expectedState.isNullOrBlank()) {
            authMessage = AppStrings.get(R.string.locale_cd3be095674b, providerName)
            return false
        }
        // Example: expected "abc" and callback "abd" are rejected. An empty callback state is
        // rejected the same way against any non-blank expectation.
        if (callbackState != expectedState) {
            authMessage = AppStrings.get(R.string.locale_e6f2b892fb7f, providerName)
            return false
        }
        return true
    }

    // Reads the "sub" claim from the JWT payload; empty on any failure.
    private fun appleUserIdentifierFromIdentityToken(identityToken: String): String {
        return runCatching {
            // The payload is the second dot-separated segment. A token without one gives an empty
            // string, which `JSONObject` rejects, so the result is "".
            val payload = identityToken.split(".").getOrNull(1).orEmpty()
            // The URL-safe decoder matches the base64url encoding of JWT segments and does not
            // require padding.
            val claims = String(Base64.getUrlDecoder().decode(payload), Charsets.UTF_8)
            JSONObject(claims).optString("sub").trim()
        }.getOrDefault("")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only non-null values are written. Absent keys read back as null in `onCreate`.
        pendingAppleState?.let { outState.putString(KEY_PENDING_APPLE_STATE, it) }
        pendingHuaweiState?.let { outState.putString(KEY_PENDING_HUAWEI_STATE, it) }
        acceptedInitialRoutePath?.let { outState.putString(KEY_ACCEPTED_INITIAL_ROUTE_PATH, it) }
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        // Cancelling the scope stops in-flight sign-ins, and their `finally` blocks still run.
        activityScope.cancel()
        super.onDestroy()
    }

    companion object {
        /**
         * Bundle keys for the three values restored in `onCreate`.
         */
        private const val KEY_PENDING_APPLE_STATE = "pendingAppleState"
        private const val KEY_PENDING_HUAWEI_STATE = "pendingHuaweiState"
        private const val KEY_ACCEPTED_INITIAL_ROUTE_PATH = "acceptedInitialRoutePath"
    }
}
