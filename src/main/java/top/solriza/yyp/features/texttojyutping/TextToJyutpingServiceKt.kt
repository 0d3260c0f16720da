/*
 * Reads loosely typed JSON values into pin lists and objects, tolerating missing or oddly shaped
 * fields.
 */
package top.solriza.yyp.features.texttojyutping

import org.json.JSONArray
import org.json.JSONObject

/**
 * Arrays give one string per element, other values one pin; results are trimmed, blanks dropped
 * and duplicates removed in first order, e.g. [" jyut6 ", "", "jyut6"] becomes [jyut6].
 */
internal fun parsePins(rawValue: Any?): List<String> {
    val rawPins = when (rawValue) {
        is JSONArray -> buildList {
            for (index in 0 until rawValue.length()) {
                add(rawValue.opt(index)?.toString().orEmpty())
            }
        }
        null -> emptyList()
        else -> listOf(rawValue.toString())
    }
    return rawPins
        .map { it.trim() }
        .filter { it.isNotEmpty() }
        .distinct()
}

/**
 * Unparsable text and other types give null.
 */
internal fun parseJsonObject(rawValue: Any?): JSONObject? {
    return when (rawValue) {
        is JSONObject -> rawValue
        is String -> runCatching { JSONObject(rawValue) }.getOrNull()
        else -> null
    }
}

internal fun Int?.orZero(): Int = this ?: 0
