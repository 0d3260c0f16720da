/*
 * Hosts a Compose sign-in web screen and turns how it ends into an activity result. Callers build
 * the launch intent with createIntent. onCreate reads the URL and the title resource from that
 * intent, finishes at once if the URL is blank, and passes three callbacks to the screen. An auth
 * callback URI becomes RESULT_OK with the URI as intent data. Closing sets RESULT_CANCELED unless
 * a callback has already completed, and other links can be handed to an external app.
 */
package top.solriza.yyp.core.auth

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.webkit.CookieManager

import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.isSystemInDarkTheme

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppLocaleManager
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppAppearanceStore
import top.solriza.yyp.core.ui.applyAppAppearanceNightMode
import top.solriza.yyp.core.ui.enableYypEdgeToEdge
import top.solriza.yyp.ui.SolriZaTheme

class AuthWebViewActivity : AppCompatActivity() {
    /**
     * This is set once a callback result is recorded, so a later close does not replace RESULT_OK
     * with a cancel.
     */
    private var completedWithCallback = false

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        AppLocaleManager.onConfigurationChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The stored appearance is applied before super.onCreate, so the activity starts in the
        // saved light or dark mode.
        val appearanceStore = AppAppearanceStore(this)
        val appearanceMode = appearanceStore.load()
        applyAppAppearanceNightMode(appearanceMode)
        super.onCreate(savedInstanceState)
        enableYypEdgeToEdge()
        val url = intent.getStringExtra(EXTRA_URL).orEmpty()
        if (url.isBlank()) {
            finish()
            return
        }
        // If the title extra is missing, a default string resource id is used.
        val title = intent.getIntExtra(EXTRA_TITLE, R.string.locale_86281394dbf7)

        setContent {
            val useDarkTheme = appearanceMode.shouldUseDark(isSystemInDarkTheme())
            SolriZaTheme(darkTheme = useDarkTheme) {
                AuthWebViewScreen(
                    title = AppStrings.get(title),
                    startUrl = url,
                    darkTheme = useDarkTheme,
                    onClose = ::cancelAndFinish,
                    onAuthCallback = ::dispatchAuthCallback,
                    onOpenExternalUrl = ::openExternalUrl,
                )
            }
        }
    }

    override fun onPause() {
        // Cookies are flushed to storage whenever the screen is left, so any cookies set during
        // login are not kept only in memory.
        CookieManager.getInstance().flush()
        super.onPause()
    }

    private fun dispatchAuthCallback(uri: Uri) {
        completedWithCallback = true
        setResult(Activity.RESULT_OK, Intent().setData(uri))
        finish()
    }

    private fun cancelAndFinish() {
        if (!completedWithCallback) setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * Returns false instead of throwing when no installed app can handle the URL.
     */
    private fun openExternalUrl(url: String): Boolean =
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            true
        } catch (_: ActivityNotFoundException) {
            false
        }

    companion object {
        private const val EXTRA_URL = "top.solriza.yyp.extra.AUTH_WEB_URL"
        private const val EXTRA_TITLE = "top.solriza.yyp.extra.AUTH_WEB_TITLE"

        /**
         * The title is a string resource id; it is resolved through AppStrings when the screen is
         * composed.
         */
        fun createIntent(
            context: Context,
            url: String,
            title: Int,
        ): Intent =
            Intent(context, AuthWebViewActivity::class.java)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_TITLE, title)
    }
}
