/*
 * Helpers that turn loosely typed JSON values into trimmed strings, string lists and whole
 * numbers, dropping whatever cannot be read, plus a test for text made only of punctuation.
 * flexibleStringList converts array items with flexibleString, and flexibleNumberList converts
 * them with flexibleNumber.
 */
package top.solriza.yyp.features.cantonesebook

import kotlin.math.abs
import kotlin.math.roundToLong
import org.json.JSONArray
import org.json.JSONObject

/**
 * Characters that isLegacyPunctuation accepts, with the plain space among them.
 */
private val LegacyPunctuationCharacters = "。，！？：；、,.!?:;“”‘’『』「」《》（）()[]【】—-… ·".toSet()

// A plain string is split into its single non-blank characters.
internal fun flexibleStringList(raw: Any?): List<String> = when (raw) {
    is JSONArray -> (0 until raw.length()).mapNotNull { index -> flexibleString(raw.opt(index)).takeIf { it.isNotBlank() } }
    is String -> raw.trim().map { it.toString() }.filter { it.isNotBlank() }
    else -> emptyList()
}

/**
 * Items that don't convert are dropped, so later values move to lower positions; anything but an
 * array gives an empty list.
 */
internal fun flexibleNumberList(raw: Any?): List<Long> = when (raw) {
    is JSONArray -> (0 until raw.length()).mapNotNull { index -> flexibleNumber(raw.opt(index)) }
    else -> emptyList()
}

/**
 * Doubles and numeric strings round to the nearest whole number, e.g. "2.5" gives 3; NaN,
 * infinities and unparsable text give null.
 */
private fun flexibleNumber(raw: Any?): Long? = when (raw) {
    is Int -> raw.toLong()
    is Long -> raw
    is Double -> raw.takeIf { it.isFinite() }?.roundToLong()
    is Number -> raw.toLong()
    is String -> raw.trim().toDoubleOrNull()?.takeIf { it.isFinite() }?.roundToLong()
    else -> null
}

internal fun flexibleString(raw: Any?): String = when {
    // org.json marks JSON null with the JSONObject.NULL sentinel, so that case is checked
    // alongside Kotlin null.
    raw == null || raw == JSONObject.NULL -> ""
    raw is String -> raw.trim()
    raw is Number -> raw.toString()
    raw is Boolean -> if (raw) "true" else "false"
    else -> raw.toString().trim()
}

/**
 * Blank input is false, so "" and spaces alone don't count; "，。" is true, "a," is false.
 */
internal fun String.isLegacyPunctuation(): Boolean = isNotBlank() && all { it in LegacyPunctuationCharacters }
