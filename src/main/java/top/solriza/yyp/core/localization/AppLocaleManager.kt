/*
 * Tracks which locales the app has requested and builds contexts that resolve resources in them,
 * notifying listeners when the requested or system locale lists change. initialize must run before
 * any other call, because every lookup reads applicationContext. Below Android 13 the last
 * requested list is also held in memory and preferred over what LocaleManagerCompat reports.
 */
package top.solriza.yyp.core.localization

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.LocaleManagerCompat
import androidx.core.os.LocaleListCompat
import java.util.Locale
import java.util.concurrent.CopyOnWriteArraySet

object AppLocaleManager {
    private val listeners = CopyOnWriteArraySet<() -> Unit>()
    private lateinit var applicationContext: Context
    /**
     * Holds the context built for applicationContext. It is cleared on every language or
     * configuration change, so the next lookup rebuilds it.
     */
    private var cachedStringContext: Context? = null
    /**
     * Holds the requested and system tags joined by a bar. It is compared on each change so
     * listeners fire only when something differs.
     */
    private var lastLocaleKey: String? = null

    @Volatile
    private var legacyRequestedLocales: LocaleListCompat? = null

    fun initialize(context: Context) {
        applicationContext = context.applicationContext
        cachedStringContext = null
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            legacyRequestedLocales = LocaleManagerCompat.getApplicationLocales(applicationContext)
        }
        lastLocaleKey = localeKey()
    }

    /**
     * An empty requested list yields an empty tag, which maps to System.
     */
    fun currentLanguage(): AppLanguage = requestedLocales()[0]
        ?.toLanguageTag()
        .orEmpty()
        .let(AppLanguage::fromLanguageTag)

    @Synchronized
    fun setLanguage(language: AppLanguage) {
        val locales = LocaleListCompat.forLanguageTags(language.languageTag)
        // Returning when the list is unchanged avoids reapplying the same choice and firing
        // listeners.
        if (locales == requestedLocales()) return
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            legacyRequestedLocales = locales
        }
        cachedStringContext = null
        AppCompatDelegate.setApplicationLocales(locales)
        // Updates the locale key and notifies listeners directly after applying the new locales.
        onConfigurationChanged()
    }

    /**
     * Falls back from the first requested locale to the first system locale, then to simplified
     * Chinese.
     */
    fun preferredLocale(): Locale =
        requestedLocales()[0]
            ?: LocaleManagerCompat.getSystemLocales(applicationContext)[0]
            ?: Locale.SIMPLIFIED_CHINESE

    @Synchronized
    fun localizedContext(context: Context = applicationContext): Context {
        // Only the application context's result is cached; any other context gets a new context on
        // each call.
        if (context === applicationContext) cachedStringContext?.let { return it }

        val systemLocales = LocaleManagerCompat.getSystemLocales(applicationContext)
        val requested = requestedLocales()
        // Requested locales first, then system locales as fallbacks.
        val locales = buildList {
            repeat(requested.size()) { index -> requested[index]?.let(::add) }
            repeat(systemLocales.size()) { index -> systemLocales[index]?.let(::add) }
        }.distinct().ifEmpty { listOf(Locale.SIMPLIFIED_CHINESE) }

        // Copies the configuration so that only the locales differ. For example, requested
        // zh-Hant-HK and system en-US give the list zh-Hant-HK, en-US.
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocales(LocaleList(*locales.toTypedArray()))
        return context.createConfigurationContext(configuration).also { resolved ->
            if (context === applicationContext) cachedStringContext = resolved
        }
    }

    @Synchronized
    fun onConfigurationChanged() {
        cachedStringContext = null
        val nextKey = localeKey()
        val previousKey = lastLocaleKey
        lastLocaleKey = nextKey
        // The cache is cleared even when the key is unchanged, but listeners run only on a real
        // change.
        if (previousKey == nextKey) return
        listeners.forEach { it() }
    }

    fun addListener(listener: () -> Unit) {
        listeners += listener
    }

    fun removeListener(listener: () -> Unit) {
        listeners -= listener
    }

    private fun requestedLocales(): LocaleListCompat =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            LocaleManagerCompat.getApplicationLocales(applicationContext)
        } else {
            legacyRequestedLocales ?: LocaleManagerCompat.getApplicationLocales(applicationContext)
        }

    private fun localeKey(): String =
        requestedLocales().toLanguageTags() + "|" +
            LocaleManagerCompat.getSystemLocales(applicationContext).toLanguageTags()
}
