/*
 * Reports one fixed API base URL as the environment state. Every query returns the same URL, and
 * the select and reset calls change nothing and return false.
 */
package top.solriza.yyp.core.config

import android.content.Context

object ApiEnvironmentConfig {
    /**
     * All three URL fields get the same value, so isOverridden is always false here.
     */
    fun currentState(): ApiEnvironmentState {
        val fixedBaseUrl = getFixedBaseUrl()
        return ApiEnvironmentState(
            preset = ApiEnvironmentPreset.BuildDefault,
            currentBaseUrl = fixedBaseUrl,
            buildDefaultBaseUrl = fixedBaseUrl,
            productionBaseUrl = fixedBaseUrl,
            localBaseUrl = ""
        )
    }

    fun currentBaseUrl(): String {
        return getFixedBaseUrl()
    }

    fun initialize(context: Context) = Unit

    fun isEnabled(): Boolean = false

    fun select(preset: ApiEnvironmentPreset): Boolean = false

    fun resetToBuildDefault(): Boolean = false

    // The system property yyp.apiBaseUrl, when set, points the app at another server (stubs/).
    private fun getFixedBaseUrl(): String {
        // A blank or whitespace-only property counts as unset and falls back to the built-in URL.
        return System.getProperty("yyp.apiBaseUrl")?.trim()?.takeIf { it.isNotEmpty() }
            ?: "https://api.lingo-app.example".trim()
    }
}
