package top.solriza.yyp.core.web

import android.os.Build
import android.webkit.WebSettings
import android.webkit.WebView

/** Syncs the WebView's dark rendering with the app theme. */
internal fun WebView.configureAppWebViewDarkMode(enabled: Boolean) {
    // Transparent background; dark rendering is then applied according to the API level.
    setBackgroundColor(android.graphics.Color.TRANSPARENT)
    // API 33 and up uses algorithmic darkening, API 29 to 32 uses forceDark, and below 29 only the
    // transparent background is set.
    when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
            settings.isAlgorithmicDarkeningAllowed = enabled
        }

        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
            @Suppress("DEPRECATION")
            settings.forceDark = if (enabled) WebSettings.FORCE_DARK_ON else WebSettings.FORCE_DARK_OFF
        }
    }
}
