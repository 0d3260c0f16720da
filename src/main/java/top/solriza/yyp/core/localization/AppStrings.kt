/*
 * Resolves string resources through AppLocaleManager's localized context. It exposes a
 * Compose-observable revision that rises on each locale change, so composables that read strings
 * recompose. initialize must run first unless testResolver is set, and testResolver then answers
 * every lookup.
 */
package top.solriza.yyp.core.localization

import android.content.Context
import androidx.compose.runtime.mutableIntStateOf

object AppStrings {
    private val revisionState = mutableIntStateOf(0)
    private val noArguments = emptyArray<Any>()

    @Volatile
    private var initialized = false

    val localeRevision: Int
        get() = revisionState.intValue

    var testResolver: ((Int, Array<out Any>) -> String)? = null

    fun initialize(context: Context) {
        AppLocaleManager.initialize(context)
        initialized = true
        AppLocaleManager.addListener { revisionState.intValue += 1 }
    }

    operator fun get(id: Int): String = resolve(id, noArguments)

    operator fun get(id: Int, vararg args: Any): String = resolve(id, args)

    private fun resolve(id: Int, args: Array<out Any>): String {
        // Reading the revision lets Compose observe locale changes.
        localeRevision
        testResolver?.let { return it(id, args) }
        // testResolver returns before this check, so tests need no Android context.
        check(initialized) { "AppStrings 必须在 Application.onCreate 中初始化。" }
        val localized = AppLocaleManager.localizedContext()
        // Without arguments the plain getString is called, so the text is not run through
        // formatting.
        return if (args.isEmpty()) localized.getString(id) else localized.getString(id, *args)
    }
}
