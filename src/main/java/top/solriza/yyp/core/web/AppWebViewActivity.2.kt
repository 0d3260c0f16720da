/*
 * Shows a web page in a Compose screen and decides, for each navigation the WebView asks about,
 * whether the WebView loads it or it goes to an outside handler. AppWebViewScreen builds one
 * WebView through AndroidView and keeps it in a remembered holder, so the back handler, the retry
 * banner and disposal all reach the same instance. WebView callbacks are copied into Compose state
 * for loading, progress, back history and errors, and that state drives the top bar, the progress
 * bar and the error banner. URLs from shouldOverrideUrlLoading go through
 * handleDocumentWebViewUrl, which uses classifyAppWebViewUrl; that reads the scheme with
 * schemeAndHost and checks it against webViewSchemes.
 */
package top.solriza.yyp.core.web

import android.graphics.Bitmap
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import java.util.Locale
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppColors
import top.solriza.yyp.core.ui.AppSystemBarsEffect
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar
import top.solriza.yyp.core.ui.YypTopBarTitle

/**
 * Schemes the WebView may load itself, compared after lowercasing. Any other scheme goes outside:
 * "tel:123" gives "tel", which is not in the set.
 */
private val webViewSchemes = setOf("http", "https", "about", "data", "blob", "javascript")

/**
 * The WebView is created once, in the AndroidView factory, and is destroyed when this composable
 * leaves composition. Because WebView state can't be observed, its callbacks write into the
 * remembered state below.
 */
@Composable
internal fun AppWebViewScreen(
    title: String,
    startUrl: String,
    darkTheme: Boolean,
    onClose: () -> Unit,
    onOpenExternalUrl: (String) -> Boolean,
) {
    // Survives recomposition. webView is null until the factory runs and again after disposal, so
    // every use goes through a safe call.
    val holder = remember { WebViewHolder() }
    var canGoBack by remember { mutableStateOf(false) }
    // Starts true so an indeterminate bar shows before the first onPageStarted arrives.
    var isLoading by remember { mutableStateOf(true) }
    // Holds the last value from onProgressChanged, and is forced to 100 in onPageFinished.
    var progress by remember { mutableStateOf(0) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    val locale = AppStrings.localeRevision
    // Keyed on the locale revision. A language change clears an error whose text was looked up in
    // the old language, and the banner stays hidden until the next error. On first composition
    // this only sets a value that is already null.
    LaunchedEffect(locale) {
        errorMessage = null
    }
    // Steps back in WebView history while there is any, otherwise closes the screen. canGoBack is
    // read again right after goBack so the close action updates without waiting for a callback.
    val navigateBack = {
        val current = holder.webView
        if (current != null && current.canGoBack()) {
            current.goBack()
            canGoBack = current.canGoBack()
        } else {
            onClose()
        }
    }

    // System back and the toolbar arrow share this logic.
    BackHandler(onBack = navigateBack)

    DisposableEffect(Unit) {
        onDispose {
            // Destroying the view and then nulling it stops later back presses or retries from
            // touching a destroyed WebView.
            holder.webView?.destroy()
            holder.webView = null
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
                title = { YypTopBarTitle(text = title, color = AppColors.primaryText) },
                navigationIcon = {
                    IconButton(onClick = navigateBack) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = AppStrings.get(R.string.app_web_back),
                        )
                    }
                },
                actions = {
                    if (canGoBack) {
                        IconButton(onClick = onClose) {
                            Icon(
                                imageVector = Icons.Default.Close,
                                contentDescription = AppStrings.get(R.string.app_web_close),
                            )
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = AppColors.surface),
            )
        },
        containerColor = AppColors.groupedBackground,
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
        ) {
            if (isLoading) {
                // Only values 1 to 99 give a determinate bar. With 0 or 100 while still loading,
                // it shows indeterminate; for example, progress is still 100 from the last page
                // when onPageStarted sets isLoading for a new one.
                if (progress in 1..99) {
                    LinearProgressIndicator(
                        progress = { progress.coerceIn(0, 100) / 100f },
                        modifier = Modifier.fillMaxWidth(),
                        color = AppColors.brand,
                        trackColor = AppColors.separator,
                    )
                } else {
                    LinearProgressIndicator(
                        modifier = Modifier.fillMaxWidth(),
                        color = AppColors.brand,
                        trackColor = AppColors.separator,
                    )
                }
            }
            // The banner shows while errorMessage is set. Retry clears it first and then reloads
            // the current page.
            errorMessage?.let { message ->
                AppWebViewErrorBanner(
                    message = message,
                    onRetry = {
                        errorMessage = null
                        holder.webView?.reload()
                    },
                )
            }
            // Weight 1f gives the WebView all the height left under the progress bar and the
            // banner.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
            ) {
                // factory runs once per WebView, so its callbacks capture the lambdas from that
                // first composition. update runs again on recomposition and reapplies dark mode
                // when darkTheme changes.
                AndroidView(
                    modifier = Modifier.fillMaxSize(),
                    factory = { context ->
                        WebView(context).apply {
                            layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                            )
                            // Settings are applied before the clients are attached and before the
                            // first loadUrl.
                            configureForDocument(this, darkTheme)
                            webChromeClient = object : WebChromeClient() {
                                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                                    progress = newProgress
                                }
                            }
                            webViewClient = object : WebViewClient() {
                                override fun shouldOverrideUrlLoading(
                                    view: WebView,
                                    request: WebResourceRequest,
                                ): Boolean {
                                    // true means the app handled the URL and the WebView stays
                                    // where it is; false lets the WebView load it.
                                    return handleDocumentWebViewUrl(
                                        url = request.url.toString(),
                                        onOpenExternalUrl = onOpenExternalUrl,
                                        onExternalOpenFailed = {
                                            errorMessage = AppStrings.get(R.string.locale_773aba20e0f8)
                                        },
                                    )
                                }

                                // The older String overload gets the same routing, so both
                                // callback paths behave alike.
                                @Deprecated("Deprecated in Java")
                                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                                    return handleDocumentWebViewUrl(
                                        url = url,
                                        onOpenExternalUrl = onOpenExternalUrl,
                                        onExternalOpenFailed = {
                                            errorMessage = AppStrings.get(R.string.locale_773aba20e0f8)
                                        },
                                    )
                                }

                                override fun onPageStarted(
                                    view: WebView,
                                    url: String?,
                                    favicon: Bitmap?,
                                ) {
                                    isLoading = true
                                    // A new page start clears the error from the previous page.
                                    errorMessage = null
                                    canGoBack = view.canGoBack()
                                }

                                override fun onPageFinished(view: WebView, url: String?) {
                                    isLoading = false
                                    progress = 100
                                    canGoBack = view.canGoBack()
                                }

                                override fun doUpdateVisitedHistory(
                                    view: WebView,
                                    url: String?,
                                    isReload: Boolean,
                                ) {
                                    // History can change without a page start, as with in-page
                                    // navigation, so canGoBack is refreshed here too.
                                    canGoBack = view.canGoBack()
                                }

                                override fun onReceivedError(
                                    view: WebView,
                                    request: WebResourceRequest,
                                    error: WebResourceError,
                                ) {
                                    // Only main-frame failures show the banner; failed
                                    // sub-resources such as images are ignored. The HTTP-error
                                    // override below uses the same rule for error status codes.
                                    if (request.isForMainFrame) {
                                        isLoading = false
                                        errorMessage = AppStrings.get(R.string.locale_d93171d6e507)
                                    }
                                }

                                override fun onReceivedHttpError(
                                    view: WebView,
                                    request: WebResourceRequest,
                                    errorResponse: WebResourceResponse,
                                ) {
                                    if (request.isForMainFrame) {
                                        isLoading = false
                                        errorMessage = AppStrings.get(R.string.locale_d93171d6e507)
                                    }
                                }
                            }
                            // CookieManager is process-wide, so accepting cookies applies to all
                            // WebViews in the app. Third-party cookies are turned off only for
                            // this view.
                            CookieManager.getInstance().setAcceptCookie(true)
                            CookieManager.getInstance().setAcceptThirdPartyCookies(this, false)
                            // The holder is set before loading starts, so back and retry work from
                            // the first page on.
                            holder.webView = this
                            loadUrl(startUrl)
                        }
                    },
                    update = { webView ->
                        webView.configureAppWebViewDarkMode(darkTheme)
                    },
                )
            }
        }
    }
}

/**
 * Warning-colored row: the message takes the spare width, and a 40dp refresh button calls onRetry.
 */
@Composable
private fun AppWebViewErrorBanner(
    message: String,
    onRetry: () -> Unit,
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = AppColors.warningSurface,
        contentColor = AppColors.warningText,
    ) {
        Row(
            modifier = Modifier.padding(start = 16.dp, top = 8.dp, end = 8.dp, bottom = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = message,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodySmall,
            )
            IconButton(
                onClick = onRetry,
                modifier = Modifier.size(40.dp),
            ) {
                Icon(
                    imageVector = Icons.Default.Refresh,
                    contentDescription = AppStrings.get(R.string.app_web_retry),
                )
            }
        }
    }
}

/**
 * JavaScript and DOM storage are on. HTTP content inside HTTPS pages is never loaded, file and
 * content URLs can't be read, and pages can't open separate windows.
 */
private fun configureForDocument(webView: WebView, darkTheme: Boolean) {
    webView.settings.apply {
        javaScriptEnabled = true
        domStorageEnabled = true
        loadsImagesAutomatically = true
        cacheMode = WebSettings.LOAD_DEFAULT
        mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        allowFileAccess = false
        allowContentAccess = false
        setSupportMultipleWindows(false)
    }
    webView.configureAppWebViewDarkMode(darkTheme)
}

/**
 * Returns the value for shouldOverrideUrlLoading. An external URL is always consumed (true), even
 * if onOpenExternalUrl returns false; in that case onExternalOpenFailed runs so the user sees an
 * error while the WebView stays on its page.
 */
internal fun handleDocumentWebViewUrl(
    url: String,
    onOpenExternalUrl: (String) -> Boolean,
    onExternalOpenFailed: () -> Unit,
): Boolean {
    return when (classifyAppWebViewUrl(url)) {
        AppWebViewUrlAction.LoadInWebView -> false
        AppWebViewUrlAction.OpenExternal -> {
            if (!onOpenExternalUrl(url)) {
                onExternalOpenFailed()
            }
            true
        }
    }
}

fun classifyAppWebViewUrl(url: String): AppWebViewUrlAction {
    val (scheme, _) = schemeAndHost(url) ?: return AppWebViewUrlAction.LoadInWebView
    if (scheme in webViewSchemes) {
        return AppWebViewUrlAction.LoadInWebView
    }
    return AppWebViewUrlAction.OpenExternal
}

private fun schemeAndHost(url: String): Pair<String, String>? {
    // The scheme is everything before the first ':', wherever it falls. "page?q=a:b" gives the
    // scheme "page?q=a", which is not in the set and so goes outside.
    val schemeEnd = url.indexOf(':')
    if (schemeEnd <= 0) return null
    val scheme = url.substring(0, schemeEnd).lowercase(Locale.ROOT)
    val rest = url.substring(schemeEnd + 1)
    val host = if (rest.startsWith("//")) {
        val afterSlashes = rest.substring(2)
        val hostEnd = afterSlashes.indexOfAny(charArrayOf('/', '?', '#')).takeIf { it >= 0 }
            ?: afterSlashes.length
        afterSlashes.substring(0, hostEnd).lowercase(Locale.ROOT)
    } else {
        ""
    }
    return scheme to host
}
