/*
 * Draws the small and medium check-in home-screen widgets from the cached snapshot and schedules
 * background refreshes. refreshAll settles the selection, repaints from cache at once, then starts
 * one IO coroutine per provider that has placed widgets. Each coroutine asks the remote loader to
 * refresh the cache and then repaints on the main thread, even if loading failed. updateProvider
 * reads one snapshot per provider and builds views for each widget id, picking the layout family
 * from the widget's reported minimum width.
 */
package top.solriza.yyp.features.checkin.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object CheckinWidgetUpdater {
    /**
     * The SupervisorJob keeps one provider's failed refresh from cancelling the other's.
     */
    private val refreshScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun refreshAll(context: Context) {
        val appContext = context.applicationContext
        // 先确定当前选择并用缓存绘制，再为有实例的 provider 异步刷新远端数据。
        CheckinWidgetStore.selection(appContext)
        updateAll(appContext)
        val manager = AppWidgetManager.getInstance(appContext)
        listOf(
            CheckinSmallWidgetProvider::class.java to CheckinWidgetFamily.Small,
            CheckinMediumWidgetProvider::class.java to CheckinWidgetFamily.Medium,
        ).forEach { (providerClass, family) ->
            val ids = manager.getAppWidgetIds(ComponentName(appContext, providerClass))
            // Providers with no placed widgets get no network refresh.
            if (ids.isEmpty()) return@forEach
            refreshScope.launch {
                // runCatching swallows any loader exception, so the redraw below still runs and
                // shows whatever the cache holds.
                runCatching { CheckinWidgetRemoteLoader.refreshCache(appContext, family) }
                // Main.immediate skips re-dispatching when the caller is already on the main
                // thread.
                withContext(Dispatchers.Main.immediate) { updateAll(appContext) }
            }
        }
    }

    fun updateAll(context: Context) {
        val manager = AppWidgetManager.getInstance(context)
        updateProvider(
            context = context,
            appWidgetManager = manager,
            providerClass = CheckinSmallWidgetProvider::class.java,
            fallbackFamily = CheckinWidgetFamily.Small,
        )
        updateProvider(
            context = context,
            appWidgetManager = manager,
            providerClass = CheckinMediumWidgetProvider::class.java,
            fallbackFamily = CheckinWidgetFamily.Medium,
        )
    }

    private fun updateProvider(
        context: Context,
        appWidgetManager: AppWidgetManager,
        providerClass: Class<out AppWidgetProvider>,
        fallbackFamily: CheckinWidgetFamily,
    ) {
        val ids = appWidgetManager.getAppWidgetIds(ComponentName(context, providerClass))
        if (ids.isEmpty()) return

        // read() uses its default argument, so the snapshot belongs to whatever selection is
        // current at draw time.
        val snapshot = CheckinWidgetStore.read(context)
        ids.forEach { widgetId ->
            val options = appWidgetManager.getAppWidgetOptions(widgetId)
            // 中号 provider 在可用宽度过窄时退回小号布局
            val family = if (fallbackFamily == CheckinWidgetFamily.Small) {
                CheckinWidgetFamily.Small
            } else {
                val availableWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 0)
                // A width of 0 means the option is absent and keeps Medium. A width of 180 falls
                // in 1..219 and gives Small, while 220 or more stays Medium.
                if (availableWidth in 1 until 220) CheckinWidgetFamily.Small else CheckinWidgetFamily.Medium
            }
            appWidgetManager.updateAppWidget(
                widgetId,
                CheckinWidgetRemoteViewsFactory.create(context, snapshot, family),
            )
        }
    }
}
