/*
 * Keeps a most-recent-first list of search queries in private shared preferences as one JSON array
 * string. save reloads the list, puts the query first and writes it back.
 */
package top.solriza.yyp.features.jyutping

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray

internal class JyutpingHistoryStore(context: Context) {
    private val preferences: SharedPreferences = context.applicationContext.getSharedPreferences(
        PREFERENCES_NAME,
        Context.MODE_PRIVATE
    )

    fun load(): List<String> {
        val raw = preferences.getString(HISTORY_KEY, null).orEmpty()
        if (raw.isBlank()) {
            return emptyList()
        }
        // Unparseable stored text yields an empty list rather than an exception, and blank items
        // are skipped.
        return runCatching {
            val array = JSONArray(raw)
            buildList {
                for (index in 0 until array.length()) {
                    val item = array.optString(index).trim()
                    if (item.isNotEmpty()) {
                        add(item)
                    }
                }
            }
        }.getOrDefault(emptyList())
    }

    fun save(query: String): List<String> {
        val normalized = query.trim()
        if (normalized.isEmpty()) {
            return load()
        }
        val next = buildList {
            add(normalized)
            // Removes any earlier copy and keeps 19 older items, so there are at most 20; saving b
            // over [a, b, c] gives [b, a, c].
            addAll(load().filterNot { it == normalized }.take(MAX_HISTORY_ITEMS - 1))
        }
        // apply writes asynchronously, so the new list is returned directly rather than re-read.
        preferences.edit().putString(HISTORY_KEY, JSONArray(next).toString()).apply()
        return next
    }

    fun clear() {
        preferences.edit().remove(HISTORY_KEY).apply()
    }

    private companion object {
        /**
         * This file also holds settings, so clear removes only the history key.
         */
        const val PREFERENCES_NAME = "yyp_settings"
        const val HISTORY_KEY = "dictionary.search.history.v1"
        const val MAX_HISTORY_ITEMS = 20
    }
}
