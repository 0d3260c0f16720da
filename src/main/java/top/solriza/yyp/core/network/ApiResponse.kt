/*
 * Wraps a decoded API envelope in which code 0 means success; the require methods throw on any
 * other code or when data is missing.
 */
package top.solriza.yyp.core.network

import org.json.JSONObject

data class ApiResponse(
    val code: Int,
    val msg: String,
    val message: String,
    val data: Any?
) {
    val displayMessage: String
        get() = if (msg.isBlank()) message else msg

    /**
     * Any nonzero code throws ApiException. A non-blank msg wins over message, and the fallback is
     * used when both are blank.
     */
    fun requireSuccess(fallback: String) {
        if (code == 0) return
        throw ApiException(displayMessage.ifBlank { fallback })
    }

    fun requireJsonData(
        successFallback: String,
        missingFallback: String
    ): JSONObject {
        requireSuccess(successFallback)
        return data as? JSONObject ?: throw ApiInvalidResponseException(missingFallback)
    }

    fun requireStringData(
        successFallback: String,
        missingFallback: String
    ): String {
        requireSuccess(successFallback)
        // Data that is not a JSONObject is stringified, so the number 42 gives "42"; blank text
        // throws.
        return data?.toString()
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?: throw ApiInvalidResponseException(missingFallback)
    }
}
