/*
 * Refreshes the cached check-in widget snapshot from the server. refreshCache reads the current
 * selection and stored snapshot, fetches a payload through fetchPayload, merges it in and writes
 * the result back. The refreshingFamilies set, read and changed only under refreshLock, lets one
 * refresh per selection revision and widget family run at a time.
 */
package top.solriza.yyp.features.checkin.widget

import android.content.Context

import java.net.URLEncoder

import top.solriza.yyp.core.config.AppConfig
import top.solriza.yyp.core.network.ApiClient

internal object CheckinWidgetRemoteLoader {
    private const val WidgetKind = "daily_checkin"
    private val refreshLock = Any()

    // Keys of refreshes currently in flight, so the same family is not fetched twice at once.
    private val refreshingFamilies = mutableSetOf<String>()

    /**
     * Returns true only when the write succeeds and the merged snapshot differs from the stored
     * one. Returns false at once if the same key is already refreshing. Exceptions from the fetch
     * reach the caller.
     */
    suspend fun refreshCache(context: Context, family: CheckinWidgetFamily): Boolean {
        val app = context.applicationContext
        val store = CheckinWidgetStore
        val selection = store.selection(app)
        val familyName = family.analyticsName
        val refreshKey = "${selection.revision}|$familyName"
        // add returns false when the key is already present: a second call for "r1|small" while
        // the first runs gets false.
        val shouldRefresh = synchronized(refreshLock) { refreshingFamilies.add(refreshKey) }
        if (!shouldRefresh) return false
        return try {
            val existing = store.read(app, selection)
            val payload = fetchPayload(app, familyName, selection)
            val updated = existing.applyingSummary(
                payload = payload,
                nowMillis = System.currentTimeMillis()
            )
            store.write(app, updated, selection) && !updated.hasSameContentAs(existing)
        } finally {
            // The key is removed in finally, so a failed fetch does not block later refreshes for
            // this key.
            synchronized(refreshLock) { refreshingFamilies.remove(refreshKey) }
        }
    }

    private suspend fun fetchPayload(
        context: Context,
        familyName: String,
        selection: CheckinWidgetSelection
    ): CheckinWidgetPayload {
        val query = queryString(
            mapOf(
                "version" to AppConfig.clientVersion,
                "source" to "widget",
                "client" to "AndroidWidget",
                "widgetKind" to WidgetKind,
                "widgetFamily" to familyName,
                "widgetInstallId" to CheckinWidgetStore.widgetInstallId(context)
            )
        )
        val response = ApiClient(selection.baseUrl).getApiResponse(
            "/api/checkins/detail/1?$query",
            mapOf("X-Content-Script" to selection.script.apiHeaderValue),
            null,
            true
        )
        return CheckinWidgetPayload.fromResponse(response)
    }

    private fun queryString(parameters: Map<String, String>): String = parameters
        .mapNotNull { (key, value) ->
            val normalizedValue = value.trim()
            // Blank values are dropped, so an empty install id leaves that parameter out of the
            // query.
            if (normalizedValue.isBlank()) null else "${encode(key)}=${encode(normalizedValue)}"
        }
        .joinToString("&")

    /**
     * URLEncoder form-encodes spaces as "+", so they are turned into "%20": "a b" becomes "a%20b".
     */
    private fun encode(value: String): String =
        URLEncoder.encode(value.trim(), Charsets.UTF_8.name()).replace("+", "%20")
}
