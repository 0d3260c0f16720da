package top.solriza.yyp.core.web

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.webkit.CookieManager
import androidx.activity.compose.setContent
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.isSystemInDarkTheme
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppLocaleManager
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppAppearanceStore
import top.solriza.yyp.core.ui.applyAppAppearanceNightMode
import top.solriza.yyp.core.ui.enableYypEdgeToEdge
import top.solriza.yyp.ui.SolriZaTheme

/** In-app browsing screen that displays a web page passed in the launch intent. */
class AppWebViewActivity : AppCompatActivity() {
    /**
     * Keeps the activity in sync with Android per-app language changes.
     *
     * @param [newConfig] Latest Android configuration after system setting changes.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        AppLocaleManager.onConfigurationChanged()
    }

    /**
     * Loads the embedded web page destination read by the intent and layers in internal navigation controls.
     *
     * @param [savedInstanceState] Saved state passed on to the superclass.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The appearance is read before super.onCreate so night mode is already applied when the
        // activity is created.
        val appearance = AppAppearanceStore(this).load()
        applyAppAppearanceNightMode(appearance)
        super.onCreate(savedInstanceState)
        enableYypEdgeToEdge()
        // A missing extra becomes an empty string, so a missing or blank URL closes the screen
        // before any content is set.
        val url = intent.getStringExtra(EXTRA_URL).orEmpty()
        if (url.isBlank()) {
            finish()
            return
        }
        // Without a title extra, the default string resource is used.
        val title = intent.getIntExtra(EXTRA_TITLE, R.string.locale_06caf5dc9537)
        setContent {
            // The system theme is read inside composition, so a system dark-mode change recomposes
            // with the new value.
            val darkTheme = appearance.shouldUseDark(isSystemInDarkTheme())
            SolriZaTheme(darkTheme = darkTheme) {
                AppWebViewScreen(
                    title = AppStrings.get(title),
                    startUrl = url,
                    darkTheme = darkTheme,
                    onClose = ::finish,
                    onOpenExternalUrl = ::openExternalUrl,
                )
            }
        }
    }

    /** Flushes WebView cookies when the embedded browser leaves the foreground. */
    override fun onPause() {
        // Flushing before super.onPause writes this session's cookies to storage while the screen
        // is in the background.
        CookieManager.getInstance().flush()
        super.onPause()
    }

    /**
     * Returns false only when no app can handle the URL; other exceptions from startActivity are
     * not caught.
     */
    private fun openExternalUrl(url: String): Boolean = try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        true
    } catch (_: ActivityNotFoundException) {
        false
    }

    companion object {
        /**
         * The extra keys are private, so intents for this screen should be built with
         * createIntent.
         */
        private const val EXTRA_URL = "top.solriza.yyp.extra.APP_WEB_URL"
        private const val EXTRA_TITLE = "top.solriza.yyp.extra.APP_WEB_TITLE"

        /** Creates an intent that opens the given URL in the embedded web page screen. */
        fun createIntent(
            context: Context,
            url: String,
            @StringRes title: Int,
        ): Intent = Intent(context, AppWebViewActivity::class.java)
            .putExtra(EXTRA_URL, url)
            .putExtra(EXTRA_TITLE, title)
    }
}
