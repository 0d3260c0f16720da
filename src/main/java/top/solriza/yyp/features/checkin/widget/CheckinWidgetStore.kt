/*
 * Keeps the check-in widget's cached snapshots and a widget install id in a private
 * SharedPreferences file. A selection is made of the content-script mode, the normalized API base
 * URL and a random revision. selection() mints a new revision only when the mode or URL differs
 * from the stored pair, or when no revision exists. read() and write() address snapshots by the
 * selection's cacheKey. write() re-derives the current selection under the object lock and drops
 * results that were fetched for an older selection.
 */
package top.solriza.yyp.features.checkin.widget

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID
import top.solriza.yyp.core.config.ApiEnvironmentConfig
import top.solriza.yyp.core.config.AppConfig
import top.solriza.yyp.core.settings.ContentScriptSettingsStore

internal object CheckinWidgetStore {
    private const val PreferenceName = "checkin_widget_store"
    private const val WidgetInstallIdKey = "checkin.widget.installId.v1"

    // 当前选择身份由三部分共同决定：内容脚本模式、normalized API 地址和写入轮次。
    // selectionRevision 只在 scriptMode/baseUrl 发生变化（或尚无轮次）时轮换一次；
    // 同一选择下的普通刷新继续写入同一份快照。
    private const val SelectionScriptKey = "checkin.widget.selection.script"
    private const val SelectionBaseUrlKey = "checkin.widget.selection.baseUrl"
    private const val SelectionRevisionKey = "checkin.widget.selection.revision"

    @Synchronized
    fun selection(context: Context): CheckinWidgetSelection {
        // Initialized here, before AppConfig.apiBaseUrl is read two lines below.
        ApiEnvironmentConfig.initialize(context.applicationContext)
        val mode = ContentScriptSettingsStore(context).load()
        // Surrounding spaces and trailing slashes are stripped, so " host/api// " becomes
        // "host/api" and spelling variants of one address do not rotate the revision.
        val normalizedApiBaseUrl = AppConfig.apiBaseUrl.trim().trimEnd('/')
        val preferences = preferences(context)
        // A missing revision becomes "", and the isEmpty() check below then forces a fresh
        // revision on first use.
        val currentRevision = preferences.getString(SelectionRevisionKey, null).orEmpty()
        val storedScriptMode = preferences.getString(SelectionScriptKey, null)
        val storedApiBaseUrl = preferences.getString(SelectionBaseUrlKey, null)
        val isSelectionChanged =
            storedScriptMode != mode.storageValue || storedApiBaseUrl != normalizedApiBaseUrl || currentRevision.isEmpty()
        val selectionRevision = if (isSelectionChanged) UUID.randomUUID().toString() else currentRevision
        if (isSelectionChanged) {
            // apply() updates the in-memory map at once, so a later selection() call in the same
            // process sees this revision before the disk write finishes.
            preferences.edit()
                .putString(SelectionScriptKey, mode.storageValue)
                .putString(SelectionBaseUrlKey, normalizedApiBaseUrl)
                .putString(SelectionRevisionKey, selectionRevision)
                .apply()
        }
        return CheckinWidgetSelection(
            mode,
            normalizedApiBaseUrl,
            selectionRevision,
        )
    }

    /**
     * The default argument calls selection(), which may rotate the revision. A just-rotated
     * revision has no stored entry, so fromJson then receives null.
     */
    fun read(
        context: Context,
        selection: CheckinWidgetSelection = selection(context),
    ): CheckinWidgetSnapshot {
        val raw = preferences(context).getString(selection.cacheKey, null)
        return CheckinWidgetSnapshot.fromJson(raw)
    }

    fun write(context: Context, snapshot: CheckinWidgetSnapshot, selection: CheckinWidgetSelection): Boolean {
        synchronized(this) {
            // 只有与当前选择一致时才写入；旧选择下的刷新结果直接丢弃。
            val currentSelection = selection(context)
            if (selection != currentSelection) return false
            preferences(context).edit().putString(selection.cacheKey, snapshot.toJson().toString()).apply()
        }
        return true
    }

    @Synchronized
    fun widgetInstallId(context: Context): String {
        val preferences = preferences(context)
        // A stored value that is blank or only whitespace counts as missing and is replaced by a
        // new UUID.
        val existing = preferences.getString(WidgetInstallIdKey, null).orEmpty().trim()
        if (existing.isNotEmpty()) return existing
        val installId = UUID.randomUUID().toString()
        preferences.edit().putString(WidgetInstallIdKey, installId).apply()
        return installId
    }

    private fun preferences(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PreferenceName, Context.MODE_PRIVATE)
}
