/*
 * Submits a recorded check-in in three steps: it gets an upload policy from the API, POSTs the
 * recording as multipart form data to the host that policy names, then registers the check-in with
 * the API. submit fixes this order. The object key it builds is used in both the upload form
 * fields and the later add request, so both see the same string. Failures surface as ApiException,
 * and I/O errors during the upload are wrapped as ApiNetworkException.
 */
package top.solriza.yyp.features.checkin

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.ApiClient
import top.solriza.yyp.core.network.ApiException
import top.solriza.yyp.core.network.ApiNetworkException
import top.solriza.yyp.core.network.apiNetworkErrorMessage
import top.solriza.yyp.core.network.optFlexibleString

class CheckinSubmitService(
    private val apiClient: ApiClient = ApiClient(),
) {
    suspend fun submit(
        session: AuthSession,
        checkinId: String,
        filePath: String,
        durationMilliseconds: Int,
    ): CheckinSubmitResult {
        val policy = fetchPolicy(session)
        val file = recordingFile(filePath)
        // The key is the policy dir, then openid, the current millis and the file's extension,
        // with m4a when the file has none. For example, dir "a/", openid "x" and file "r.aac" give
        // "a/x_<millis>.aac". dir is joined directly, so any separator must already be part of it.
        val objectKey = "${policy.dir}${session.openid}_${System.currentTimeMillis()}.${file.extension.ifBlank { "m4a" }}"
        // The upload must finish before the check-in is created, because the server receives only
        // the key as tempFile.
        upload(file = file, objectKey = objectKey, policy = policy)
        val uuid = createUserCheckin(
            session = session,
            checkinId = checkinId,
            durationMilliseconds = durationMilliseconds,
            tempFile = objectKey,
        )
        return CheckinSubmitResult(uuid = uuid, tempFile = objectKey)
    }

    private suspend fun fetchPolicy(session: AuthSession): CheckinOssPostPolicy {
        val response = apiClient.getApiResponse(
            path = "/api/alioss/generatePostPolicy?biz=checkin",
            session = session,
        )
        val data = response.requireJsonData(
            successFallback = AppStrings.get(R.string.media_43c13af8049f),
            missingFallback = AppStrings.get(R.string.media_45444a9eea2d),
        )
        // A policy that parses but fails isValid is rejected before the recording is read.
        return CheckinOssPostPolicy.fromJson(data).also { parsed ->
            if (!parsed.isValid) throw ApiException(AppStrings.get(R.string.media_5afbd44fdc32))
        }
    }

    private suspend fun upload(file: File, objectKey: String, policy: CheckinOssPostPolicy) = withContext(Dispatchers.IO) {
        val bytes = file.readBytes()
        // The file is read fully into memory, so the empty and 5 MiB (5,242,880 byte) checks apply
        // to the bytes actually sent, even if the file changed after recordingFile checked it.
        if (bytes.isEmpty()) throw ApiException(AppStrings.get(R.string.media_24ed97b8ca02))
        if (bytes.size > MaxUploadBytes) throw ApiException(AppStrings.get(R.string.media_35b5aa7e2d24))
        // The boundary comes only from the clock and is not checked against the file bytes.
        val boundary = "YYPCheckin${System.currentTimeMillis()}"
        val body = multipartBody(
            boundary = boundary,
            fields = policy.formFields(objectKey),
            fileName = file.name,
            fileBytes = bytes,
        )
        var connection: HttpURLConnection? = null
        try {
            val endpoint = URL(policy.host)
            val opened = (endpoint.openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = 20_000
                readTimeout = 60_000
                doOutput = true
                setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
                setRequestProperty("Accept", "application/xml,text/plain,*/*")
            }
            connection = opened
            // Writing the body sends the request, and reading responseCode then waits for the
            // status.
            opened.outputStream.use { output -> output.write(body) }
            val code = opened.responseCode
            if (code !in 200..299) {
                // The error body has its whitespace collapsed and is cut to 120 characters. A
                // blank result is dropped, so the message then carries only the status code.
                val detail = opened.errorStream
                    ?.bufferedReader()
                    ?.use { it.readText() }
                    ?.replace(Regex("\\s+"), " ")
                    ?.take(120)
                    ?.takeIf(String::isNotBlank)
                throw ApiException(AppStrings.get(R.string.media_e2617dead04c, code, detail?.let { "：$it" }.orEmpty()))
            }
        } catch (error: ApiException) {
            throw error
        } catch (error: IOException) {
            throw ApiNetworkException(apiNetworkErrorMessage(error), error)
        } finally {
            // This runs on success and on every failure, and only disconnects once a connection
            // was opened.
            connection?.disconnect()
        }
    }

    private suspend fun createUserCheckin(
        session: AuthSession,
        checkinId: String,
        durationMilliseconds: Int,
        tempFile: String,
    ): String {
        val payload = JSONObject()
            .put("checkinId", checkinId)
            .put("duration", durationMilliseconds.coerceAtLeast(0))
            .put("tempFile", tempFile)
        val response = apiClient.postApiResponse(
            path = "/api/user-checkins/add",
            body = payload,
            session = session,
        )
        // Code -2 is checked before requireSuccess so that it gets its own message.
        if (response.code == -2) throw ApiException(AppStrings.get(R.string.media_d4916df25043))
        response.requireSuccess(AppStrings.get(R.string.media_4ec6663285f8))
        // A missing or non-object data field, or a blank uuid, all end in the same ApiException.
        return (response.data as? JSONObject)?.optFlexibleString("uuid").orEmpty()
            .ifBlank { throw ApiException(AppStrings.get(R.string.media_f3487eaaebe6)) }
    }

    private fun recordingFile(filePath: String): File {
        val file = File(filePath)
        if (!file.exists()) throw ApiException(AppStrings.get(R.string.media_33fa31604e86))
        if (file.length() <= 0L) throw ApiException(AppStrings.get(R.string.media_24ed97b8ca02))
        return file
    }

    /**
     * Each field becomes its own part in list order, and the file part always comes last. Its
     * Content-Type is fixed to audio/mp4 whatever the extension. Names, values and fileName are
     * inserted without escaping.
     */
    fun multipartBody(
        boundary: String,
        fields: List<Pair<String, String>>,
        fileName: String,
        fileBytes: ByteArray,
    ): ByteArray {
        val bytes = ByteArrayOutputStream()
        fun appendText(value: String) {
            bytes.write(value.toByteArray(Charsets.UTF_8))
        }
        fields.forEach { (name, value) ->
            appendText("--$boundary\r\n")
            appendText("Content-Disposition: form-data; name=\"$name\"\r\n\r\n")
            appendText("$value\r\n")
        }
        appendText("--$boundary\r\n")
        appendText("Content-Disposition: form-data; name=\"file\"; filename=\"$fileName\"\r\n")
        appendText("Content-Type: audio/mp4\r\n\r\n")
        bytes.write(fileBytes)
        // The leading CRLF ends the file bytes, and the trailing "--" closes the body.
        appendText("\r\n--$boundary--\r\n")
        return bytes.toByteArray()
    }

    private companion object {
        const val MaxUploadBytes = 5 * 1024 * 1024
    }
}
