/*
 * Holds debug switches for the check-in detail screen. initialize stores the application context,
 * while the getters and setters answer with fixed values.
 */
package top.solriza.yyp.features.checkin

import android.content.Context

internal object CheckinDebugOptions {
    private const val DetailRenderAfterTransitionEnabledKey = "checkin.detail.debug.render_after_transition_enabled"
    private const val DetailPrewarmEnabledKey = "checkin.detail.debug.prewarm_enabled"

    private var appContext: Context? = null

    /**
     * Keeps the application context rather than the one passed, so an Activity given here is not
     * held by this singleton.
     */
    fun initialize(context: Context) {
        val appContext = context.applicationContext
        this.appContext = appContext
    }

    /**
     * Reports false whatever was set.
     */
    fun isDetailRenderAfterTransitionEnabled(): Boolean {
        return false
    }

    /**
     * Ignores enabled and returns false for any input.
     */
    fun setDetailRenderAfterTransitionEnabled(enabled: Boolean): Boolean {
        return false
    }

    /**
     * Reports true, so prewarming counts as on.
     */
    fun isDetailPrewarmEnabled(): Boolean {
        return true
    }

    /**
     * Ignores enabled and returns false for any input.
     */
    fun setDetailPrewarmEnabled(enabled: Boolean): Boolean {
        return false
    }
}
