/*
 * Builds relative song and feedback paths with optional query strings, and reads loosely typed
 * JSON into hot items and string lists. Path builders pass their parameters through
 * songProductPath, which drops blank values and percent-encodes the rest; the JSON helpers accept
 * null arrays and skip unusable elements.
 */
package top.solriza.yyp.features.song

import java.net.URLEncoder

import org.json.JSONArray
import org.json.JSONObject

import top.solriza.yyp.core.network.optFlexibleString

/**
 * Returned as is, since the feedback list path takes no query parameters.
 */
internal const val SongFeedbackListPath = "/profile/feedbacks"
internal const val SongFeedbackPageSize = 20
internal const val SongSearchPageSize = 20

internal fun songSearchListProductPath(keyword: String): String {
    return songProductPath(
        path = "/song/list",
        "keyword" to keyword
    )
}

/**
 * With the default title only uuid is sent: uuid "a b" gives /song/detail?uuid=a%20b.
 */
internal fun songDetailProductPath(uuid: String, title: String = ""): String {
    return songProductPath(
        path = "/song/detail",
        "uuid" to uuid,
        "title" to title
    )
}

internal fun songFeedbackSubmitProductPath(songName: String = "", singer: String = ""): String {
    return songProductPath(
        path = "/profile/feedbacks/submit",
        "songName" to songName,
        "singer" to singer
    )
}

internal fun songFeedbackListProductPath(): String {
    return SongFeedbackListPath
}

internal fun songFeedbackDetailProductPath(uuid: String): String {
    return songProductPath(
        path = "/profile/feedbacks/detail",
        "uuid" to uuid
    )
}

// Parameters with blank values are left out of the query string.
private fun songProductPath(path: String, vararg parameters: Pair<String, String>): String {
    // Values are trimmed before the blank check and before encoding; keys are encoded untrimmed,
    // in vararg order.
    val query = parameters.mapNotNull { (key, value) ->
        val trimmed = value.trim()
        if (trimmed.isEmpty()) {
            null
        } else {
            "${key.encodeSongQuery()}=${trimmed.encodeSongQuery()}"
        }
    }
    // Example: keyword " hi there " gives /song/list?keyword=hi%20there.
    return if (query.isEmpty()) path else "$path?${query.joinToString("&")}"
}

// URL-encodes with spaces as %20 instead of "+".
private fun String.encodeSongQuery(): String = URLEncoder.encode(this, Charsets.UTF_8.name()).replace("+", "%20")

internal fun songHotItemFromJson(json: JSONObject): SongSearchHotItem? {
    val uuid = json.optFlexibleString("uuid").ifBlank { json.optFlexibleString("id") }
    val name = json.optFlexibleString("name")
    val singer = json.optFlexibleString("singer")
    // Singer may be blank; a missing uuid or name drops the item as null.
    return if (uuid.isNotBlank() && name.isNotBlank()) SongSearchHotItem(uuid, singer, name) else null
}

internal fun JSONArray?.toJsonObjects(): List<JSONObject> {
    if (this == null) return emptyList()
    // Non-object elements are skipped, so the list can be shorter than the array.
    return (0 until length()).mapNotNull(::optJSONObject)
}

internal fun JSONArray?.toFlexibleStrings(): List<String> {
    if (this == null) return emptyList()
    // Strings are trimmed but kept even when empty; JSON null and nested arrays are dropped.
    return (0 until length()).mapNotNull { index ->
        when (val value = opt(index)) {
            is String -> value.trim()
            is Number -> value.toString()
            is Boolean -> value.toString()
            is JSONObject -> {
                val text = value.optFlexibleString("value")
                    .ifBlank { value.optFlexibleString("label") }
                    .ifBlank { value.optFlexibleString("name") }
                // An object with no non-blank value, label or name is dropped.
                text.ifBlank { null }
            }
            else -> null
        }
    }
}

internal fun JSONArray.optFlexibleString(index: Int): String {
    // A JSON null (a token with no jyutping) reads as "", as the JSONObject variant does.
    if (isNull(index)) return ""
    // Out-of-range indexes also read as ""; nested objects and arrays come back as trimmed JSON
    // text.
    return when (val value = opt(index)) {
        null -> ""
        is String -> value.trim()
        is Number, is Boolean -> value.toString()
        else -> value.toString().trim()
    }
}
