/*
 * Helpers that turn raw profile values into display text and read JSON arrays into lists, skipping
 * entries that are not objects or are blank.
 */
package top.solriza.yyp.features.profile

import org.json.JSONArray
import org.json.JSONObject

fun formatProfileTime(value: String): String =
    value.trim().replace("T", " ").let { text -> if (text.length > 16) text.take(16) else text }

fun formatCents(amount: Int): String {
    val safeAmount = amount.coerceAtLeast(0)
    val yuan = safeAmount / 100
    val cents = safeAmount % 100
    // Whole amounts drop the fraction and negatives clamp to 0: 1500 gives "15", 1505 gives
    // "15.05", -3 gives "0".
    return if (cents == 0) yuan.toString() else "${yuan}.${cents.toString().padStart(2, '0')}"
}

fun JSONArray?.asObjectList(): List<JSONObject> {
    if (this == null) return emptyList()
    return buildList {
        for (index in 0 until length()) {
            optJSONObject(index)?.let(::add)
        }
    }
}

fun JSONArray?.asStringList(): List<String> {
    if (this == null) return emptyList()
    return buildList {
        for (index in 0 until length()) {
            val text = opt(index)?.toString()?.trim().orEmpty()
            if (text.isNotBlank()) add(text)
        }
    }
}
