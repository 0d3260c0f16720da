/*
 * Persists uuids of read notices as a JSON array in private shared preferences and uses them to
 * pick the first notice still worth showing.
 */
package top.solriza.yyp.features.home

import android.content.Context

import org.json.JSONArray

class HomeNoticeReadStore(context: Context) {
    private val preferences = context.getSharedPreferences(PreferenceName, Context.MODE_PRIVATE)

    fun firstUnread(notices: List<HomeNotice>): HomeNotice? {
        val read = readUuids()
        return notices.firstOrNull { notice ->
            notice.isDisplayable && !(notice.rememberRead && notice.uuid in read)
        }
    }

    fun markRead(notice: HomeNotice) {
        if (!notice.rememberRead || notice.uuid.isBlank()) return
        // The uuid moves to the front without duplicates and the list is cut to MaxCount, dropping
        // the oldest entries.
        val uuids = readUuids()
            .filterNot { it == notice.uuid }
            .toMutableList()
            .apply { add(0, notice.uuid) }
            .take(MaxCount)
        val json = JSONArray()
        uuids.forEach(json::put)
        preferences.edit().putString(StorageKey, json.toString()).apply()
    }

    private fun readUuids(): List<String> {
        val raw = preferences.getString(StorageKey, null).orEmpty()
        if (raw.isBlank()) return emptyList()
        // Corrupt stored JSON is treated as nothing read.
        val json = runCatching { JSONArray(raw) }.getOrNull() ?: return emptyList()
        return buildList {
            for (index in 0 until json.length()) {
                json.opt(index)?.toString()?.trim()?.takeIf { it.isNotEmpty() }?.let(::add)
            }
        }
    }

    companion object {
        private const val PreferenceName = "yyp_home"
        const val StorageKey = "notice_read"
        private const val MaxCount = 50
    }
}
