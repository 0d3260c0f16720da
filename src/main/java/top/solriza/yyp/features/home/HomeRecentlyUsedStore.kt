/*
 * Keeps a short most-recently-used list of home items as a JSON array string in private shared
 * preferences. read decodes, filters and caps the stored array. update passes the current list
 * through reduce and writes back only on change, while updateIfKnownProductPath first resolves a
 * raw path to a HomeEntry through entry. reduce puts the new item first, drops any earlier item
 * with the same normalized path and caps the list at MaxCount.
 */
package top.solriza.yyp.features.home

import android.content.Context
import android.content.SharedPreferences

import org.json.JSONArray
import org.json.JSONObject

import top.solriza.yyp.core.config.AppConfig

class HomeRecentlyUsedStore(context: Context) {
    private val preferences: SharedPreferences = context.getSharedPreferences(
        PreferenceName,
        Context.MODE_PRIVATE,
    )

    fun read(): List<HomeRecentlyUsedItem> {
        // A missing key becomes an empty string, so absent and blank storage both yield an empty
        // list.
        val raw = preferences.getString(StorageKey, null).orEmpty()
        if (raw.isBlank()) {
            return emptyList()
        }

        // Only the JSON parsing itself is guarded; unreadable storage yields an empty list.
        val items = runCatching { JSONArray(raw) }.getOrNull() ?: return emptyList()
        // Capping on read means a stored array of seven valid objects comes back as its first
        // five.
        return decodeItems(items)
            .filter(HomeRecentlyUsedItem::isValid)
            .take(MaxCount)
    }

    fun update(entry: HomeEntry): List<HomeRecentlyUsedItem> {
        // An invalid item leaves storage untouched and returns the stored list as it is.
        if (!entry.recentlyUsedItem.isValid) {
            return read()
        }

        val current = read()
        val updated = reduce(current, entry)
        // The write is skipped when reduce returns an equal list, for example when the item
        // reopened is already first.
        if (updated != current) {
            save(updated)
        }
        return updated
    }

    /**
     * Records an opened product path only if it resolves to a home entry that is allowed for the
     * given client version; otherwise the stored list is returned unchanged.
     */
    fun updateIfKnownProductPath(
        productPath: String,
        configuration: HomeConfiguration,
        defaultContent: HomeConfiguration = HomeCatalog.bundledConfiguration,
        clientVersion: String = AppConfig.clientVersion,
    ): List<HomeRecentlyUsedItem> {
        val item = HomeRecentlyUsedItem(
            title = productPath,
            productPath = productPath,
        )
        // A path that maps to no entry, or to one not allowed for clientVersion, returns the
        // stored list without writing.
        val entry = entry(
            item = item,
            configuration = configuration,
            defaultContent = defaultContent,
            clientVersion = clientVersion,
        ) ?: return read()

        return update(entry)
    }

    /**
     * Returns null for an invalid item, for an item configuration cannot map (with defaultContent
     * as fallback), or for an entry that allows rejects for clientVersion.
     */
    fun entry(
        item: HomeRecentlyUsedItem,
        configuration: HomeConfiguration,
        defaultContent: HomeConfiguration = HomeCatalog.bundledConfiguration,
        clientVersion: String = AppConfig.clientVersion,
    ): HomeEntry? {
        if (!item.isValid) {
            return null
        }

        val entry = configuration.entry(
            item,
            defaultContent,
        ) ?: return null

        return entry.takeIf { configuration.allows(it, clientVersion) }
    }

    private fun save(items: List<HomeRecentlyUsedItem>) {
        val value = JSONArray()
        items.forEach { item ->
            value.put(
                JSONObject()
                    .put("title", item.title)
                    .put("productPath", item.productPath),
            )
        }

        preferences.edit()
            .putString(StorageKey, value.toString())
            .apply()
    }

    companion object {
        const val MaxCount = 5
        private const val PreferenceName = "yyp_home"
        const val StorageKey = "recently_used"

        fun reduce(
            current: List<HomeRecentlyUsedItem>,
            entry: HomeEntry,
        ): List<HomeRecentlyUsedItem> {
            val item = entry.recentlyUsedItem
            if (!item.isValid) {
                return current
            }

            val withoutDuplicate = current.filterNot { it.normalizedPath == item.normalizedPath }
            // Example: [A,B,C,D,E] plus F gives [F,A,B,C,D]; plus C gives [C,A,B,D,E].
            return (listOf(item) + withoutDuplicate).take(MaxCount)
        }

        /**
         * Non-object elements and items that fromJson cannot build or that fail isValid are
         * skipped, so one bad element does not discard the rest.
         */
        private fun decodeItems(items: JSONArray): List<HomeRecentlyUsedItem> =
            (0 until items.length()).mapNotNull { index ->
                items.optJSONObject(index)
                    ?.let { HomeRecentlyUsedItem.fromJson(it) }
                    ?.takeIf { it.isValid }
            }
    }
}
