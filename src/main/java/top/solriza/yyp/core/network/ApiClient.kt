/*
 * Turns API calls into suspend JSON requests over HttpURLConnection for GET, POST, PUT and DELETE,
 * and returns each parsed body as an ApiResponse. Every public method first builds its headers
 * with authenticatedHeaders. requestJson then resolves the URL with buildUrl, opens the connection
 * on the IO dispatcher, writes any body, reads the status and payload, and maps failures to
 * ApiException subtypes. Client metadata goes into the query string for GET and DELETE, and into
 * the JSON body for POST and PUT when the path is under api/. The content-script mode is read from
 * its provider on every request.
 */
package top.solriza.yyp.core.network

import java.io.IOException
import java.net.HttpURLConnection
import java.net.Proxy
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.config.AppConfig
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.settings.ContentScriptMode
import top.solriza.yyp.core.settings.ContentScriptSettings

/**
 * A null or blank baseUrl falls back to AppConfig.apiBaseUrl each time buildUrl runs. The other
 * defaults are evaluated once, when the client is constructed.
 */
class ApiClient(
    private val baseUrl: String? = null,
    private val clientVersion: String = AppConfig.clientVersion,
    private val clientBrand: String = resolveAndroidClientBrand(),
    private val clientDeviceModel: String = resolveAndroidDeviceModel(),
    private val contentScriptModeProvider: () -> ContentScriptMode = { ContentScriptSettings.current() }
) {

    suspend fun getApiResponse(
        path: String,
        headers: Map<String, String> = emptyMap(),
        session: AuthSession? = null,
        allowGuest: Boolean = false,
        includesClientVersionQuery: Boolean = false
    ): ApiResponse {
        // Either the caller's flag or an api/ path turns on query metadata. For example,
        // "/api/user" gets it even when the flag is false.
        val shouldAttachClientMetadata = includesClientVersionQuery || shouldAttachClientMetadata(path)
        val payload = requestJson(
            path = path,
            method = "GET",
            headers = authenticatedHeaders(headers, session, allowGuest),
            body = null,
            includesClientMetadataQuery = shouldAttachClientMetadata
        )
        return payload.toApiResponse()
    }

    suspend fun postApiResponse(
        path: String,
        body: JSONObject,
        headers: Map<String, String> = emptyMap(),
        session: AuthSession? = null,
        allowGuest: Boolean = false,
        @Suppress("UNUSED_PARAMETER") includesClientVersionQuery: Boolean = false
    ): ApiResponse {
        // POST never adds metadata to the query. For api/ paths, requestJson merges it into the
        // written body instead.
        return requestJson(
            path = path,
            method = "POST",
            headers = authenticatedHeaders(headers, session, allowGuest),
            body = body,
            includesClientMetadataQuery = false
        ).toApiResponse()
    }

    suspend fun putApiResponse(
        path: String,
        body: JSONObject,
        headers: Map<String, String> = emptyMap(),
        session: AuthSession? = null,
        allowGuest: Boolean = false,
        @Suppress("UNUSED_PARAMETER") includesClientVersionQuery: Boolean = false
    ): ApiResponse {
        return requestJson(
            path = path,
            method = "PUT",
            headers = authenticatedHeaders(headers, session, allowGuest),
            body = body,
            includesClientMetadataQuery = false
        ).toApiResponse()
    }

    suspend fun deleteApiResponse(
        path: String,
        headers: Map<String, String> = emptyMap(),
        session: AuthSession? = null,
        allowGuest: Boolean = false,
        includesClientVersionQuery: Boolean = false
    ): ApiResponse {
        // Uses the same rule as GET: an explicit flag or an api/ path adds the metadata query.
        val shouldAttachClientMetadata = includesClientVersionQuery || shouldAttachClientMetadata(path)
        val payload = requestJson(
            path = path,
            method = "DELETE",
            headers = authenticatedHeaders(headers, session, allowGuest),
            body = null,
            includesClientMetadataQuery = shouldAttachClientMetadata
        )
        return payload.toApiResponse()
    }

    private suspend fun requestJson(
        path: String,
        method: String,
        headers: Map<String, String>,
        body: JSONObject? = null,
        includesClientMetadataQuery: Boolean = false
    ): JSONObject = withContext(Dispatchers.IO) {
        // Declared outside the try so the finally block can disconnect even when setup, writing or
        // reading throws.
        var connection: HttpURLConnection? = null
        try {
            connection = openApiConnection(URL(buildUrl(path, includesClientMetadataQuery))).apply {
                requestMethod = method
                connectTimeout = 20000
                readTimeout = 20000
                setRequestProperty("Content-Type", "application/json")
                // Caller headers are applied after this one, so a caller value with the same name
                // replaces clientVersion or Content-Type.
                setRequestProperty("clientVersion", clientVersion)
                headers.forEach { (key, value) ->
                    setRequestProperty(key, value)
                }
                // doOutput has to be set before outputStream is requested, or the body cannot be
                // written.
                if (body != null) {
                    doOutput = true
                }
            }
            if (body != null) {
                // Metadata is merged into a copy, so the caller's JSONObject is left unchanged.
                connection.outputStream.writer(Charsets.UTF_8).use { writer ->
                    writer.write(bodyWithClientMetadata(path, body).toString())
                }
            }
            val status = connection.responseCode
            val rawPayload = readPayload(connection, status)
            // Any non-2xx status becomes ApiHttpException. For example, 404 with {"msg":"gone"}
            // carries the message "gone".
            if (status !in 200..299) {
                throw ApiHttpException(status, httpErrorMessage(rawPayload))
            }
            parseJson(rawPayload)
        } catch (error: ApiException) {
            // Caught first so these errors are rethrown as they are, and never rewrapped by the
            // IOException branch.
            throw error
        } catch (error: IOException) {
            // Timeouts, connection failures and malformed URLs become ApiNetworkException, with
            // the original error kept as the cause.
            throw ApiNetworkException(apiNetworkErrorMessage(error), error)
        } finally {
            connection?.disconnect()
        }
    }

    internal fun buildUrl(path: String, includesClientVersionQuery: Boolean = false): String {
        val resolvedPath = when {
            path.startsWith("http://") || path.startsWith("https://") -> path
            else -> {
                val resolvedBaseUrl = baseUrl?.takeIf { it.isNotBlank() } ?: AppConfig.apiBaseUrl
                "${resolvedBaseUrl.trimEnd('/')}/${path.trimStart('/')}"
            }
        }
        return if (includesClientVersionQuery) {
            resolvedPath.appendClientMetadataQuery()
        } else {
            resolvedPath
        }
    }

    // The header name check ignores case, so a caller's "x-content-script" is kept and no second
    // copy is added.
    internal fun authenticatedHeaders(
        headers: Map<String, String> = emptyMap(),
        session: AuthSession? = null,
        allowGuest: Boolean = false
    ): Map<String, String> {
        val next = headers.toMutableMap()
        val hasContentScript = next.keys.any { it.equals("X-Content-Script", ignoreCase = true) }
        if (!hasContentScript) {
            next["X-Content-Script"] = contentScriptModeProvider().apiHeaderValue
        }
        // A valid session overrides any caller-supplied openid and token. With no valid session
        // and no guest permission, no auth headers are added.
        if (session?.isValid == true) {
            next["openid"] = session.openid
            next["token"] = session.token
        } else if (allowGuest) {
            next["openid"] = "guest"
            next["token"] = "guest"
        }
        return next
    }

    // The copy is made by a toString round trip. putIfBlank keeps any non-blank value the caller
    // already set.
    internal fun bodyWithClientMetadata(path: String, body: JSONObject): JSONObject {
        if (!shouldAttachClientMetadata(path)) return body
        return JSONObject(body.toString()).apply {
            putIfBlank("version", clientVersion)
            putIfBlank("channel", ClientChannel)
            putIfBlank("platform", ClientPlatform)
            putIfBlank("brand", clientBrand)
            putIfBlank("deviceModel", clientDeviceModel)
        }
    }

    // Each item is appended only if the URL lacks it, so a caller's own version=... survives.
    private fun String.appendClientMetadataQuery(): String {
        var next = this
        next = next.appendQueryItemIfMissing("version", clientVersion)
        next = next.appendQueryItemIfMissing("channel", ClientChannel)
        next = next.appendQueryItemIfMissing("platform", ClientPlatform)
        next = next.appendQueryItemIfMissing("brand", clientBrand)
        next = next.appendQueryItemIfMissing("deviceModel", clientDeviceModel)
        return next
    }

    private fun String.appendQueryItemIfMissing(name: String, value: String): String {
        if (hasQueryItem(name)) return this
        val hashIndex = indexOf('#')
        val base = if (hashIndex >= 0) substring(0, hashIndex) else this
        val fragment = if (hashIndex >= 0) substring(hashIndex) else ""
        val separator = when {
            // A trailing "?" or "&" already separates the next item, so nothing more is added.
            base.endsWith("?") || base.endsWith("&") -> ""
            base.contains("?") -> "&"
            else -> "?"
        }
        return "$base$separator${encode(name)}=${encode(value)}$fragment"
    }

    // Names are compared exactly and case-sensitively against the text before "=". "versionX=1"
    // does not match "version".
    private fun String.hasQueryItem(name: String): Boolean {
        val startIndex = indexOf('?')
        if (startIndex < 0) return false
        val endIndex = indexOf('#', startIndex).takeIf { it >= 0 } ?: length
        return substring(startIndex + 1, endIndex)
            .split("&")
            .any { item -> item.substringBefore("=") == name }
    }

    // URLEncoder form-encodes spaces as "+". They are replaced so that "Pixel 7" becomes
    // "Pixel%207".
    private fun encode(value: String): String =
        URLEncoder.encode(value, Charsets.UTF_8.name()).replace("+", "%20")

    private fun shouldAttachClientMetadata(path: String): Boolean {
        val rawPath = if (path.startsWith("http://") || path.startsWith("https://")) {
            runCatching { URL(path).path }.getOrDefault("")
        } else {
            path
        }.trimStart('/')
        return rawPath.startsWith("api/")
    }

    private fun openApiConnection(url: URL): HttpURLConnection {
        val connection = if (shouldBypassSystemProxy(url)) {
            url.openConnection(Proxy.NO_PROXY)
        } else {
            url.openConnection()
        }
        return connection as HttpURLConnection
    }

    internal fun shouldBypassSystemProxy(url: URL): Boolean {
        // Outside the debug API environment, the system proxy is always used.
        if (!AppConfig.canUseDebugApiEnvironment) return false
        // Lowercased with Locale.ROOT so the host comparisons do not depend on the device locale.
        val host = url.host.orEmpty().lowercase(Locale.ROOT)
        return host == "localhost" ||
            host == "" ||
            host == "0.0.0.0" ||
            host == "::1" ||
            host == "10.0.2.2" ||
            host.startsWith("") ||
            host.startsWith("10.") ||
            host.isPrivate172Host()
    }

    private fun String.isPrivate172Host(): Boolean {
        if (!startsWith("172.")) return false
        val second = split(".").getOrNull(1)?.toIntOrNull() ?: return false
        return second in 16..31
    }

    private fun JSONObject.putIfBlank(name: String, value: String) {
        // optString gives "" for a missing name, so both missing and blank values get replaced.
        if (!has(name) || optString(name).isBlank()) {
            put(name, value)
        }
    }

    private fun readPayload(connection: HttpURLConnection, status: Int): String {
        // Error statuses are read from errorStream, which can be null. In that case the payload is
        // "".
        val stream = if (status in 200..299) connection.inputStream else connection.errorStream
        if (stream == null) {
            return ""
        }
        return stream.bufferedReader(Charsets.UTF_8).use { reader -> reader.readText() }
    }

    private fun parseJson(rawPayload: String): JSONObject {
        return try {
            JSONObject(rawPayload)
        } catch (error: Exception) {
            // Any parse failure, including an empty payload, becomes ApiInvalidResponseException
            // with a localized message.
            throw ApiInvalidResponseException(AppStrings.get(R.string.shell_cf77a00e54c8))
        }
    }

    // Tries "msg", then "message", then error.message, and returns the first that is found. A
    // blank or unparseable payload yields "".
    private fun httpErrorMessage(rawPayload: String): String {
        if (rawPayload.isBlank()) return ""
        return try {
            val json = JSONObject(rawPayload)
            val error = json.optJSONObject("error")
            json.optFlexibleString("msg").takeIf { it.isNotBlank() }
                ?: json.optFlexibleString("message").takeIf { it.isNotBlank() }
                ?: error?.optFlexibleString("message")
                ?: ""
        } catch (_: Exception) {
            ""
        }
    }

    // Fixed channel and platform values sent with every metadata set, in the query or in the body.
    private companion object {
        const val ClientChannel = "ANDROID"
        const val ClientPlatform = "android"
    }
}
