/*
 * Keeps a homepage configuration in private SharedPreferences and decides when a fresh one should
 * be requested. write saves it as JSON tagged with the client version and API base URL in use at
 * the time. read returns it only if those tags still match the current values and the payload
 * parses. shouldRequest checks the timestamp stored by markRequested, so markRequested must follow
 * each request for interval limiting to work.
 */
package top.solriza.yyp.features.home

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONObject
import top.solriza.yyp.core.config.AppConfig

/** Preserves the last usable homepage configuration across launches. */
class HomeConfigurationStore(context: Context) {
    private val preferences: SharedPreferences = context.getSharedPreferences(PreferenceName, Context.MODE_PRIVATE)

    fun read(clientVersion: String = AppConfig.clientVersion): HomeConfiguration? {
        // A missing entry becomes an empty string, so it returns null just like a blank one.
        val payload = preferences.getString(CacheKey, null).orEmpty()
        if (payload.isBlank()) return null

        val wrapped = runCatching { JSONObject(payload) }.getOrNull() ?: return null
        val cachedClientKey = HomeConfiguration.clientVersionKey(wrapped.optString("cachedClientVersion").orEmpty())
        // A cache saved under a different version key or API host is treated as absent.
        if (cachedClientKey != HomeConfiguration.clientVersionKey(clientVersion)) return null
        if (wrapped.optString("cachedApiBaseUrl").orEmpty() != AppConfig.apiBaseUrl) return null

        val configurationJson = wrapped.optJSONObject("configuration") ?: return null
        // Parse failures yield null instead of throwing, so callers just see no cache.
        return runCatching { HomeConfiguration.fromJson(configurationJson) }.getOrNull()
    }

    fun write(configuration: HomeConfiguration, clientVersion: String = AppConfig.clientVersion) {
        val sourceJson = configuration.rawJson.trim()
        // An empty raw configuration leaves any earlier cache untouched.
        if (sourceJson.isEmpty()) return

        val configurationJson = runCatching { JSONObject(sourceJson) }.getOrNull() ?: return
        // Only the current client version is needed on restoration.
        configurationJson.remove("enabledClientVersions")
        val wrapped = JSONObject()
            .put("cachedClientVersion", clientVersion)
            .put("cachedApiBaseUrl", AppConfig.apiBaseUrl)
            .put("configuration", configurationJson)

        preferences.edit()
            .putString(CacheKey, wrapped.toString())
            .apply()
    }

    fun clear() {
        // Only the cached configuration is removed; the last-request timestamp remains.
        preferences.edit().remove(CacheKey).apply()
    }

    /**
     * Without a request interval, requests once per foreground session; otherwise waits until the
     * interval has passed since the last persisted request.
     */
    fun shouldRequest(
        configuration: HomeConfiguration,
        didRequestInForegroundSession: Boolean,
        nowMillis: Long = System.currentTimeMillis(),
    ): Boolean {
        // Negative intervals count as zero.
        val rateLimitSeconds = configuration.requestIntervalSeconds.coerceAtLeast(0)
        if (rateLimitSeconds == 0) return !didRequestInForegroundSession

        val lastRequestAt = preferences.getLong(LastRequestAtKey, 0L)
        // A stored 0 means no request was recorded. With a 30-second interval and a last request
        // at 1,000,000, a time of 1,029,999 gives false and 1,030,000 gives true.
        return lastRequestAt <= 0L || nowMillis - lastRequestAt >= rateLimitSeconds * 1_000L
    }

    fun markRequested(nowMillis: Long = System.currentTimeMillis()) {
        preferences.edit().putLong(LastRequestAtKey, nowMillis).apply()
    }

    companion object {
        const val CacheKey = "home_configuration_cache_v2"
        const val LastRequestAtKey = "home_configuration_last_request_at_v1"
        private const val PreferenceName = "yyp_home"
    }
}
