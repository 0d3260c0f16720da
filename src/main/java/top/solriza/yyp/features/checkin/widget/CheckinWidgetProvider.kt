/*
 * Draws check-in home-screen widgets from a locally stored snapshot at once, then refreshes that
 * cache in the background and redraws. The update, options-change and locale-change paths all call
 * updateCached, which renders each widget id with a family chosen from its width. refreshAsync
 * keeps the broadcast alive with goAsync, runs CheckinWidgetRemoteLoader on IO, then has
 * CheckinWidgetUpdater redraw all widgets on the main thread. Subclasses only override
 * defaultFamily.
 */
package top.solriza.yyp.features.checkin.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import top.solriza.yyp.core.localization.AppLocaleManager

open class CheckinWidgetProvider : AppWidgetProvider() {
    /**
     * Open so each registered receiver fixes its size; Small also forces Small for every widget in
     * resolveFamily.
     */
    protected open val defaultFamily: CheckinWidgetFamily = CheckinWidgetFamily.Medium

    override fun onReceive(context: Context, intent: Intent) {
        // Calling super first lets AppWidgetProvider dispatch the standard widget broadcasts to
        // onUpdate and the other callbacks.
        super.onReceive(context, intent)
        if (intent.action == Intent.ACTION_LOCALE_CHANGED) {
            AppLocaleManager.onConfigurationChanged()
            val manager = AppWidgetManager.getInstance(context)
            // javaClass is the runtime subclass, so only this receiver's widgets are redrawn, not
            // the other size's.
            val ids = manager.getAppWidgetIds(ComponentName(context, javaClass))
            updateCached(context, manager, ids)
            // Skips the background refresh when this receiver has no placed widgets.
            if (ids.isNotEmpty()) {
                refreshAsync(context, defaultFamily)
            }
        }
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        updateCached(context, appWidgetManager, appWidgetIds)
        // The cached view goes up first so the widget is not blank while the refresh runs.
        refreshAsync(context, defaultFamily)
    }

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) {
        // Resizing only re-renders from the cache, possibly switching family, without refreshing.
        updateCached(context, appWidgetManager, intArrayOf(appWidgetId))
    }

    override fun onEnabled(context: Context) {
        refreshAsync(context, defaultFamily)
    }

    protected fun updateCached(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // Read once and shared by all ids in this batch.
        val snapshot = CheckinWidgetStore.read(context)
        appWidgetIds.forEach { appWidgetId ->
            val family = resolveFamily(appWidgetManager.getAppWidgetOptions(appWidgetId))
            appWidgetManager.updateAppWidget(
                appWidgetId,
                CheckinWidgetRemoteViewsFactory.create(context, snapshot, family)
            )
        }
    }

    private fun resolveFamily(options: Bundle): CheckinWidgetFamily {
        if (defaultFamily == CheckinWidgetFamily.Small) {
            return CheckinWidgetFamily.Small
        }
        // Width is in dp; 0 means the host gave no size and falls through to Medium. Example: 180
        // gives Small, 250 gives Medium.
        val width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 0)
        return if (width in 1..219) CheckinWidgetFamily.Small else CheckinWidgetFamily.Medium
    }

    private fun refreshAsync(context: Context, family: CheckinWidgetFamily) {
        // goAsync must be called during the broadcast on the main thread; it keeps the receiver
        // alive until finish is called.
        val pendingResult = goAsync()
        val appContext = context.applicationContext
        // A new scope per call, tied to no lifecycle; pendingResult is what bounds its work.
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            try {
                // A failed refresh is ignored; widgets are redrawn from the cache either way.
                runCatching {
                    CheckinWidgetRemoteLoader.refreshCache(appContext, family)
                }
                // The redraw happens even when the refresh failed.
                withContext(Dispatchers.Main.immediate) {
                    CheckinWidgetUpdater.updateAll(appContext)
                }
            } finally {
                // Releases the broadcast even if the redraw throws or the coroutine is cancelled.
                pendingResult.finish()
            }
        }
    }
}
