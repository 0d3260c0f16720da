/*
 * Hosts a sign-in web page inside a Compose screen and decides, for each navigation the WebView
 * attempts, whether it loads in place, is handed to the app as an auth callback, or goes to an
 * external opener. AuthWebViewScreen builds the WebView once in an AndroidView factory, keeps it
 * in a remembered holder, and wires its client callbacks to three pieces of Compose state: whether
 * history can go back, load progress, and an error banner message. Every URL the WebView would
 * follow passes through handleWebViewUrl, which relies on classifyAuthWebViewUrl and
 * schemeAndHost. The system back press and the top bar arrow share navigateBackOrClose. The
 * WebView is destroyed and cleared from the holder when the screen leaves composition.
 */
package top.solriza.yyp.core.auth

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppColors
import top.solriza.yyp.core.ui.AppSystemBarsEffect
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar
import top.solriza.yyp.core.ui.YypTopBarTitle
import top.solriza.yyp.core.web.configureAppWebViewDarkMode
import java.util.Locale

@Composable
fun AuthWebViewScreen(
    title: String,
    startUrl: String,
    darkTheme: Boolean,
    onClose: () -> Unit,
    onAuthCallback: (Uri) -> Unit,
    onOpenExternalUrl: (String) -> Boolean,
) {
    // The holder is how the back handler, the retry button and the dispose step reach the WebView,
    // which only exists once the AndroidView factory has run.
    val webViewHolder = remember { WebViewHolder() }
    val canGoBack = remember { mutableStateOf(false) }
    val loadProgress = remember { mutableStateOf(0) }
    val overlayMessage = remember { mutableStateOf<String?>(null) }
    val localeRevision = AppStrings.localeRevision

    // The banner text was resolved from AppStrings in the previous language, so a locale change
    // clears it rather than leaving it in the wrong language.
    LaunchedEffect(localeRevision) {
        overlayMessage.value = null
    }

    // Back is always intercepted here: it steps back through WebView history while any exists and
    // only then closes the screen.
    BackHandler {
        navigateBackOrClose(webViewHolder, onClose, canGoBack)
    }

    // Nulling the holder after destroy means any later back press calls onClose and any later
    // retry does nothing, instead of touching a destroyed WebView.
    DisposableEffect(Unit) {
        onDispose {
            webViewHolder.webView?.destroy()
            webViewHolder.webView = null
        }
    }

    AppSystemBarsEffect(
        statusBarColor = AppColors.surface,
        navigationBarColor = Color.Transparent,
        lightStatusBars = !darkTheme,
        lightNavigationBars = !darkTheme,
    )

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = {
                    YypTopBarTitle(
                        text = title,
                        color = AppColors.primaryText,
                    )
                },
                navigationIcon = {
                    IconButton(
                        onClick = { navigateBackOrClose(webViewHolder, onClose, canGoBack) },
                    ) {
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = AppStrings.get(R.string.locale_3c7eb48b7af2),
                        )
                    }
                },
                actions = {
                    if (canGoBack.value) {
                        // The close button only appears once there is history, because with no
                        // history the back arrow already closes the screen.
                        IconButton(onClick = onClose) {
                            Icon(
                                Icons.Filled.Close,
                                contentDescription = AppStrings.get(R.string.locale_38a6a6f342fc),
                            )
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = AppColors.surface,
                ),
            )
        },
        containerColor = AppColors.groupedBackground,
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
        ) {
            val progress = loadProgress.value
            // At 0 (nothing loaded yet) and at 100 (set by onPageFinished) the bar is hidden, so
            // it shows only while a page is partway loaded.
            if (progress in 1..99) {
                LinearProgressIndicator(
                    progress = { loadProgress.value.coerceIn(0, 100) / 100f },
                    modifier = Modifier.fillMaxWidth(),
                    color = AppColors.brand,
                    trackColor = AppColors.separator,
                )
            }

            val errorText = overlayMessage.value
            if (errorText != null) {
                // Retry clears the banner first; if the reload fails again, onReceivedError sets a
                // new message.
                AuthWebViewErrorBanner(
                    message = errorText,
                    onRetry = {
                        overlayMessage.value = null
                        webViewHolder.webView?.reload()
                    },
                )
            }

            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
            ) {
                AndroidView(
                    modifier = Modifier.fillMaxSize(),
                    factory = { context ->
                        WebView(context).apply {
                            layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                            )
                            configureForAuth(this)
                            // Progress values reported by the chrome client drive the bar above;
                            // onPageFinished later forces 100 to hide it.
                            webChromeClient = object : WebChromeClient() {
                                override fun onProgressChanged(view: WebView, newProgress: Int) {
                                    loadProgress.value = newProgress
                                }
                            }
                            webViewClient = object : WebViewClient() {
                                // Returning true stops the WebView from loading the URL itself;
                                // false lets it load normally.
                                override fun shouldOverrideUrlLoading(
                                    view: WebView,
                                    request: WebResourceRequest,
                                ): Boolean {
                                    return handleWebViewUrl(
                                        url = request.url.toString(),
                                        onAuthCallback = onAuthCallback,
                                        onOpenExternalUrl = onOpenExternalUrl,
                                        onExternalOpenFailed = {
                                            overlayMessage.value = AppStrings.get(
                                                R.string.locale_773aba20e0f8,
                                            )
                                        },
                                    )
                                }

                                // This older String overload is what Android calls on versions
                                // where the request-based overload does not exist, so both route
                                // through the same handler.
                                @Suppress("DEPRECATION")
                                override fun shouldOverrideUrlLoading(
                                    view: WebView,
                                    url: String,
                                ): Boolean {
                                    return handleWebViewUrl(
                                        url = url,
                                        onAuthCallback = onAuthCallback,
                                        onOpenExternalUrl = onOpenExternalUrl,
                                        onExternalOpenFailed = {
                                            overlayMessage.value = AppStrings.get(
                                                R.string.locale_773aba20e0f8,
                                            )
                                        },
                                    )
                                }

                                // A new page load hides any banner left from an earlier failure.
                                override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                                    overlayMessage.value = null
                                    updateBackState(canGoBack, view)
                                }

                                override fun onPageFinished(view: WebView, url: String?) {
                                    loadProgress.value = 100
                                    updateBackState(canGoBack, view)
                                }

                                // History can change without a full page load, so back-ability is
                                // refreshed here too.
                                override fun doUpdateVisitedHistory(view: WebView, url: String?, isReload: Boolean) {
                                    updateBackState(canGoBack, view)
                                }

                                override fun onReceivedError(
                                    view: WebView,
                                    request: WebResourceRequest,
                                    error: WebResourceError,
                                ) {
                                    // Only main-frame failures show the banner; a failing image or
                                    // script on an otherwise loaded page does not. A null or blank
                                    // description falls back to a generic message.
                                    if (request.isForMainFrame) {
                                        overlayMessage.value = error.description
                                            ?.toString()
                                            ?.takeIf { it.isNotBlank() }
                                            ?: AppStrings.get(R.string.locale_d93171d6e507)
                                    }
                                }
                            }
                            // Cookies, including third-party ones for this WebView, are accepted
                            // before the first load.
                            CookieManager.getInstance().setAcceptCookie(true)
                            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
                            // The holder is set before loadUrl so back and retry can reach the
                            // WebView as soon as loading starts.
                            webViewHolder.webView = this
                            loadUrl(startUrl)
                        }
                    },
                    update = { webView ->
                        webView.configureAppWebViewDarkMode(false)
                    },
                )
            }
        }
    }
}

private fun updateBackState(canGoBack: MutableState<Boolean>, view: WebView?) {
    canGoBack.value = view?.canGoBack() == true
}

/**
 * Shared by the system back press and the top bar arrow so both behave the same.
 */
private fun navigateBackOrClose(
    webViewHolder: WebViewHolder,
    onClose: () -> Unit,
    canGoBack: MutableState<Boolean>,
) {
    val webView = webViewHolder.webView
    if (webView?.canGoBack() == true) {
        webView.goBack()
        // goBack is asynchronous, so this read may still reflect the old entry; the page and
        // history callbacks refresh canGoBack once navigation lands.
        updateBackState(canGoBack, webView)
    } else {
        onClose()
    }
}

@Composable
private fun AuthWebViewErrorBanner(message: String, onRetry: () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = AppColors.warningSurface,
        contentColor = AppColors.warningText,
    ) {
        Row(
            modifier = Modifier.padding(start = 16.dp, end = 8.dp, top = 8.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = message,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.weight(1f),
            )
            IconButton(onClick = onRetry, modifier = Modifier.size(40.dp)) {
                Icon(
                    Icons.Filled.Refresh,
                    contentDescription = AppStrings.get(R.string.locale_8e93747af44c),
                    modifier = Modifier.size(20.dp),
                )
            }
        }
    }
}

@SuppressLint("SetJavaScriptEnabled")
private fun configureForAuth(webView: WebView) {
    // JavaScript and DOM storage are enabled for the sign-in pages; mixed content is never allowed
    // and file and content access are off.
    webView.settings.apply {
        javaScriptEnabled = true
        domStorageEnabled = true
        loadsImagesAutomatically = true
        cacheMode = WebSettings.LOAD_DEFAULT
        mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        allowFileAccess = false
        allowContentAccess = false
        // Multi-window support is off, and the chrome client does not override onCreateWindow.
        setSupportMultipleWindows(false)
    }
    webView.configureAppWebViewDarkMode(enabled = false)
}

/**
 * Returns false only for LoadInWebView. Callback and external URLs always return true so the
 * WebView never tries to load them itself, even when the external opener reports failure and the
 * banner is shown.
 */
private fun handleWebViewUrl(
    url: String,
    onAuthCallback: (Uri) -> Unit,
    onOpenExternalUrl: (String) -> Boolean,
    onExternalOpenFailed: () -> Unit,
): Boolean {
    return when (classifyAuthWebViewUrl(url)) {
        AuthWebViewUrlAction.LoadInWebView -> false
        AuthWebViewUrlAction.DispatchAuthCallback -> {
            onAuthCallback(Uri.parse(url))
            true
        }
        AuthWebViewUrlAction.OpenExternal -> {
            if (!onOpenExternalUrl(url)) {
                onExternalOpenFailed()
            }
            true
        }
    }
}

fun classifyAuthWebViewUrl(url: String): AuthWebViewUrlAction {
    val (scheme, host) = schemeAndHost(url) ?: return AuthWebViewUrlAction.LoadInWebView
    return when {
        scheme == "yyp" &&
            host in authCallbackHosts -> AuthWebViewUrlAction.DispatchAuthCallback
        scheme in webViewSchemes -> AuthWebViewUrlAction.LoadInWebView
        else -> AuthWebViewUrlAction.OpenExternal
    }
}

// Lower-cased scheme and authority host; the host is empty when the URL has no "//" part.
private fun schemeAndHost(url: String): Pair<String, String>? {
    // A colon at index 0 or no colon at all yields null, which the caller treats as a URL to load
    // in the WebView.
    val colonIndex = url.indexOf(':')
    if (colonIndex <= 0) {
        return null
    }
    val scheme = url.substring(0, colonIndex).lowercase(Locale.ROOT)
    val afterScheme = url.substring(colonIndex + 1)
    val host = if (afterScheme.startsWith("//")) {
        afterScheme.substring(2).takeWhile { it != '/' && it != '?' && it != '#' }.lowercase(Locale.ROOT)
    } else {
        ""
    }
    return scheme to host
}

/**
 * These are the only hosts under the yyp scheme that are dispatched as auth callbacks; they are
 * compared with the lower-cased host.
 */
private val authCallbackHosts = setOf(
    "apple-web-login",
    "huawei-web-login",
)

/**
 * URLs with these lower-cased schemes stay inside the WebView; any other scheme, unless it is a
 * yyp callback, is sent to the external opener.
 */
private val webViewSchemes = setOf("http", "https", "about", "data", "blob", "javascript")
