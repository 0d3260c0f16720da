/*
 * Caches up to 12 check-in details in memory, with keys built from the user, uuid, access token
 * and content script mode. Every public method is synchronized on the object. Reads also refresh
 * an entry's recency, so the least recently read or written entry is evicted first.
 */
package top.solriza.yyp.features.checkin

import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.settings.ContentScriptMode

internal object CheckinDetailMemoryCache {
    private const val MaxEntries = 12

    // Access-ordered map so the least recently used entry is evicted first.
    private val entries = object : LinkedHashMap<String, CheckinDetail>(
        MaxEntries,
        0.75f,
        true,
    ) {
        override fun removeEldestEntry(
            eldest: MutableMap.MutableEntry<String, CheckinDetail>?
        ): Boolean {
            // Runs after each insert; once a 13th entry arrives this returns true and the eldest
            // entry is dropped.
            return size > MaxEntries
        }
    }

    @Synchronized
    fun get(
        session: AuthSession?,
        uuid: String,
        accessToken: String,
        contentScriptMode: ContentScriptMode,
    ): CheckinDetail? {
        return entries[cacheKey(session, uuid, accessToken, contentScriptMode)]
    }

    @Synchronized
    fun put(
        session: AuthSession?,
        uuid: String,
        accessToken: String,
        detail: CheckinDetail,
        contentScriptMode: ContentScriptMode,
    ) {
        // A blank uuid becomes "1", the same as in cacheKey, so a later get with a blank uuid
        // finds this entry.
        val normalizedUuid = uuid.trim().ifBlank { "1" }
        entries[cacheKey(session, normalizedUuid, accessToken, contentScriptMode)] = detail
    }

    @Synchronized
    fun clear() {
        entries.clear()
    }

    private fun cacheKey(
        session: AuthSession?,
        uuid: String,
        accessToken: String,
        contentScriptMode: ContentScriptMode,
    ): String {
        // Only a valid session contributes its trimmed openid, so a null or invalid session or a
        // blank openid all share the "guest" key.
        val userKey = if (session?.isValid == true) session.openid?.trim() else null
        val normalizedUserKey = userKey.orEmpty().ifBlank { "guest" }
        val normalizedUuid = uuid.trim().ifBlank { "1" }
        // For example, openid " ab ", uuid "" and token " t " give "ab|1|t|" followed by the
        // mode's header value.
        return "$normalizedUserKey|$normalizedUuid|${accessToken.trim()}|${contentScriptMode.apiHeaderValue}"
    }
}
