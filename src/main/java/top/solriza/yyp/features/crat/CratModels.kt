/*
 * Shared parsing helpers: a letters-then-tone-digit pattern, and a conversion of a possibly null
 * JSON array into its object elements.
 */
package top.solriza.yyp.features.crat

import org.json.JSONArray
import org.json.JSONObject

internal val PlayableJyutpingPattern = Regex("^[A-Za-z]+[1-9]$")

internal fun JSONArray?.toJsonObjectList(): List<JSONObject> {
    if (this == null) return emptyList()
    return buildList {
        for (index in 0 until length()) {
            // Elements that are not objects are skipped.
            optJSONObject(index)?.let(::add)
        }
    }
}
