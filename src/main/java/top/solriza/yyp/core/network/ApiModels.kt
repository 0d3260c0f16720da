/*
 * Converts JSON objects into ApiResponse values and reads loosely typed fields with coercion and
 * fallbacks. It also maps thrown errors to user-facing text, hiding technical network wording
 * behind localized messages.
 */
package top.solriza.yyp.core.network

import org.json.JSONObject

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

private const val API_DEFAULT_NETWORK_ERROR_MESSAGE_ID = R.string.shell_54c8b506104b

fun getApiDefaultNetworkErrorMessage(): String = AppStrings.get(API_DEFAULT_NETWORK_ERROR_MESSAGE_ID)

/**
 * Network exceptions and technical-looking messages give the fallback, or the default network text
 * if the fallback is blank. Otherwise the trimmed error message is shown as is, e.g. "Invalid
 * password".
 */
fun apiUserVisibleErrorMessage(error: Throwable, fallback: String): String {
    val safeFallback = fallback.trim().ifBlank { getApiDefaultNetworkErrorMessage() }
    val rawMessage = error.message?.trim().orEmpty()
    return when {
        error is ApiNetworkException || looksLikeTechnicalNetworkMessage(rawMessage) -> safeFallback
        rawMessage.isNotBlank() -> rawMessage
        else -> safeFallback
    }
}

/** [apiUserVisibleErrorMessage] called on the error itself. */
@JvmName("apiUserVisibleErrorMessageOf")
fun Throwable.apiUserVisibleErrorMessage(fallback: String): String = apiUserVisibleErrorMessage(this, fallback)

/**
 * Messages mentioning "timed out" or "timeout" get a timeout-specific localized text, and all
 * others get the generic one.
 */
fun apiNetworkErrorMessage(error: Throwable): String {
    val message = error.message?.trim().orEmpty()
    return when {
        message.contains("timed out", ignoreCase = true) -> AppStrings.get(R.string.shell_01d8c961bdda)
        message.contains("timeout", ignoreCase = true) -> AppStrings.get(R.string.shell_01d8c961bdda)
        else -> getApiDefaultNetworkErrorMessage()
    }
}

/**
 * Matches common socket, DNS and TLS phrases case-insensitively, or any token ending in Exception;
 * blank text never counts as technical.
 */
private fun looksLikeTechnicalNetworkMessage(text: String): Boolean {
    if (text.isBlank()) return false
    val normalized = text.lowercase()
    return normalized.contains("failed to connect") ||
        normalized.contains("unable to resolve host") ||
        normalized.contains("timed out") ||
        normalized.contains("timeout") ||
        normalized.contains("connection refused") ||
        normalized.contains("connection reset") ||
        normalized.contains("network is unreachable") ||
        normalized.contains("no route to host") ||
        normalized.contains("econnrefused") ||
        normalized.contains("java.net.") ||
        normalized.contains("javax.net.") ||
        normalized.contains("sslhandshakeexception") ||
        Regex("""\b[A-Za-z_$][\w$]*Exception\b""").containsMatchIn(text)
}

/**
 * An object with code or data is treated as an envelope; otherwise the whole object becomes data,
 * with code 0 and empty messages.
 */
fun JSONObject.toApiResponse(): ApiResponse {
    val hasEnvelope = has("code") || has("data")
    return ApiResponse(
        code = if (hasEnvelope) optFlexibleInt("code", 0) else 0,
        msg = if (hasEnvelope) optFlexibleString("msg") else "",
        message = if (hasEnvelope) optFlexibleString("message") else "",
        data = when {
            // A JSON-null data field in an envelope becomes null data.
            has("data") && !isNull("data") -> opt("data")
            hasEnvelope -> null
            else -> this
        }
    )
}

/**
 * Missing or null fields give the fallback, and strings and other objects are trimmed.
 */
fun JSONObject.optFlexibleString(name: String, fallback: String = ""): String {
    if (!has(name) || isNull(name)) return fallback
    return when (val raw = opt(name)) {
        null -> fallback
        is String -> raw.trim()
        is Number, is Boolean -> raw.toString()
        else -> raw.toString().trim()
    }
}

/**
 * Numbers are truncated, e.g. 3.9 gives 3; unparsable strings and other types give the fallback.
 */
fun JSONObject.optFlexibleInt(name: String, fallback: Int = 0): Int {
    if (!has(name) || isNull(name)) return fallback
    return when (val raw = opt(name)) {
        is Int -> raw
        is Long -> raw.toInt()
        is Double -> raw.toInt()
        is Number -> raw.toInt()
        is String -> raw.trim().toIntOrNull() ?: fallback
        else -> fallback
    }
}

/**
 * Numbers are true when nonzero after truncation, so 0.5 is false; only the strings "1" and "true"
 * are true.
 */
fun JSONObject.optFlexibleBoolean(name: String, fallback: Boolean = false): Boolean {
    if (!has(name) || isNull(name)) return fallback
    return when (val raw = opt(name)) {
        is Boolean -> raw
        is Number -> raw.toInt() != 0
        is String -> {
            when (raw.trim().lowercase()) {
                "1", "true" -> true
                else -> false
            }
        }
        else -> fallback
    }
}
