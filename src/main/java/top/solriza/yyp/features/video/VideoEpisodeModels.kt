package top.solriza.yyp.features.video

import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject
import top.solriza.yyp.core.config.AppConfig
import kotlin.text.Charsets

const val VideoEpisodePageSize = 10

fun videoEpisodeDetailProductPath(
    uuid: String,
    accessToken: String,
): String {
    // Blank parameters are left out of the query string
    val params = buildList {
        listOf("uuid" to uuid, "accessToken" to accessToken).forEach { (name, rawValue) ->
            val value = rawValue.trim().takeIf { it.isNotBlank() }
            if (value != null) {
                add("$name=${URLEncoder.encode(value, Charsets.UTF_8.name()).replace("+", "%20")}")
            }
        }
    }
    return if (params.isEmpty()) "/video/detail" else "/video/detail?${params.joinToString("&")}"
}

internal fun normalizeVideoAssetUrl(raw: String): String {
    val value = raw.trim()
    if (value.isBlank()) {
        return ""
    }
    if (value.startsWith("http://") || value.startsWith("https://")) {
        return value
    }
    // Protocol-relative URL
    if (value.startsWith("//")) {
        return "https:$value"
    }
    // Relative path, resolved against the API base URL
    return "${AppConfig.apiBaseUrl.trimEnd('/')}/${value.trimStart('/')}"
}

internal fun flexibleLong(json: JSONObject, vararg names: String): Long {
    // Returns the first value that is a number or a numeric string, or -1 if none is found
    for (name in names) {
        if (!json.has(name) || json.isNull(name)) {
            continue
        }
        when (val value = json.opt(name)) {
            is Number -> return value.toLong()
            is String -> {
                value.trim().toLongOrNull()?.let { return it }
            }
            else -> Unit
        }
    }
    return -1L
}

internal fun JSONArray?.toJsonObjects(): List<JSONObject> {
    if (this == null) {
        return emptyList()
    }
    // Entries that are not JSON objects are skipped
    return buildList {
        for (index in 0 until length()) {
            optJSONObject(index)?.let { add(it) }
        }
    }
}
