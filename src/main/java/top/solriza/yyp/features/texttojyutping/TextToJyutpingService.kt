/*
 * Runs the client side of the long-text Jyutping feature against the backend: annotating text,
 * saving and updating results, listing, reading and deleting saved records, and exporting. Most
 * public methods follow the same order: check the session and inputs, make one ApiClient call,
 * turn code 1003 into a localized limit message, then require a JSON data object and parse it. A
 * failure at any step is raised as an ApiException with a localized message. The pin dictionary
 * from the constructor is passed to annotate's parsing, replaceWord and fetchSavedDetail, so all
 * of them build tokens the same way.
 */
package top.solriza.yyp.features.texttojyutping

import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.ApiClient
import top.solriza.yyp.core.network.ApiException
import top.solriza.yyp.core.network.ApiHttpException
import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleInt
import top.solriza.yyp.core.network.optFlexibleString

/**
 * Both dependencies have defaults, so a bare TextToJyutpingService() works; with the default empty
 * pin dictionary, tokens are built from the backend pins alone.
 */
class TextToJyutpingService(
    private val apiClient: ApiClient = ApiClient(),
    private val pinDictionary: TextToJyutpingPinDictionary = TextToJyutpingPinDictionary.empty
) {
    /**
     * Trims the text and rejects blank input before checking the session. Empty text therefore
     * reports the empty-text message even when the user is also signed out.
     */
    suspend fun annotate(text: String, session: AuthSession?): TextToJyutpingResult {
        val normalizedText = text.trim()
        if (normalizedText.isEmpty()) throw ApiException(AppStrings.get(R.string.learning_text_to_jyutping_screen_9d235d3d))
        val authSession = requireSession(session, AppStrings.get(R.string.learning_text_to_jyutping_service_0befa062))
        val response = apiClient.postApiResponse(
            path = "/api/long-text-jyutpings/annotate",
            body = JSONObject().put("text", normalizedText),
            session = authSession
        )
        // Code 1003 means a usage limit was hit; the data object carries the limit details.
        if (response.code == 1003) throw ApiException(limitMessage(response.data as? JSONObject))
        // The 1003 check above runs before this call, so a limit response gets the specific limit
        // message. Any other result must carry a JSON data object.
        val payload = response.requireJsonData(
            AppStrings.get(R.string.learning_text_to_jyutping_screen_788368da),
            AppStrings.get(R.string.learning_text_to_jyutping_service_9196f6e8)
        )
        val data = parseResult(payload, pinDictionary)
        // A successful response can still parse to no lines, for example when every sentence row
        // is missing or all its words are blank; that case is reported as a failure, not returned.
        if (!data.hasContent) throw ApiException(AppStrings.get(R.string.learning_text_to_jyutping_service_5156d966))
        return data
    }

    /**
     * Passes the service's own pin dictionary so a replaced word is resolved the same way as
     * tokens parsed from the backend.
     */
    fun replaceWord(result: TextToJyutpingResult, token: TextToJyutpingToken, value: String): TextToJyutpingResult {
        return result.replaceWord(token, value, pinDictionary)
    }

    suspend fun save(result: TextToJyutpingResult, session: AuthSession?): TextToJyutpingSavePayload {
        val authSession = requireSession(session, AppStrings.get(R.string.learning_text_to_jyutping_service_2f260063))
        val response = apiClient.postApiResponse(
            path = "/api/long-text-jyutpings",
            body = JSONObject().put("title", result.title).put("contentV2", result.contentV2Json()),
            session = authSession
        )
        if (response.code == 1003) throw ApiException(saveLimitMessage(response.data as? JSONObject))
        val data = response.requireJsonData(
            AppStrings.get(R.string.learning_text_to_jyutping_screen_ae6027e0),
            AppStrings.get(R.string.learning_text_to_jyutping_service_541e88e1)
        )
        // Data that parses but has no saved record raises the same message as the failure message
        // given to requireJsonData, so the caller sees one save-failed message either way.
        return TextToJyutpingSavePayload.fromJson(data).takeIf { it.hasSavedRecord }
            ?: throw ApiException(AppStrings.get(R.string.learning_text_to_jyutping_service_541e88e1))
    }

    suspend fun updateSaved(uuid: String, result: TextToJyutpingResult, session: AuthSession?): TextToJyutpingSavePayload {
        val authSession = requireSession(session, AppStrings.get(R.string.learning_vocabulary_service_37b94174))
        // A blank uuid is rejected before any request; otherwise it would build a path that ends
        // in a slash.
        requireUuid(uuid)
        val response = apiClient.putApiResponse(
            path = "/api/long-text-jyutpings/${encoded(uuid)}",
            body = JSONObject().put("title", result.title).put("contentV2", result.contentV2Json()),
            session = authSession
        )
        if (response.code == 1003) throw ApiException(saveLimitMessage(response.data as? JSONObject))
        val data = response.requireJsonData(
            AppStrings.get(R.string.learning_text_to_jyutping_service_3fd70ff5),
            AppStrings.get(R.string.learning_text_to_jyutping_service_43740a46)
        )
        return TextToJyutpingSavePayload.fromJson(data).takeIf { it.hasSavedRecord }
            ?: throw ApiException(AppStrings.get(R.string.learning_text_to_jyutping_service_43740a46))
    }

    suspend fun fetchSavedList(session: AuthSession?, page: Int, pageSize: Int): TextToJyutpingSavedListResult {
        val authSession = requireSession(session, AppStrings.get(R.string.learning_text_to_jyutping_service_40d9dfa1))
        val response = apiClient.getApiResponse(
            path = "/api/long-text-jyutpings?page=${page.coerceAtLeast(1)}&pageSize=${pageSize.coerceIn(1, 30)}",
            session = authSession
        )
        val data = response.requireJsonData(
            AppStrings.get(R.string.learning_text_to_jyutping_saved_list_view_model_e439927d),
            AppStrings.get(R.string.learning_text_to_jyutping_service_9eb6b6f9)
        )
        return TextToJyutpingSavedListResult.fromJson(data)
    }

    suspend fun fetchSavedDetail(session: AuthSession?, uuid: String): TextToJyutpingSavedDetail {
        val authSession = requireSession(session, AppStrings.get(R.string.learning_text_to_jyutping_service_b5f00fc2))
        requireUuid(uuid)
        val response = apiClient.getApiResponse(
            path = "/api/long-text-jyutpings/${encoded(uuid)}",
            session = authSession
        )
        val data = response.requireJsonData(
            AppStrings.get(R.string.learning_text_to_jyutping_saved_screens_945d2219),
            AppStrings.get(R.string.learning_text_to_jyutping_service_dc5cb165)
        )
        // The detail is parsed with the pin dictionary, then rejected if its result has no lines,
        // as in annotate.
        return TextToJyutpingSavedDetail.fromJson(data, pinDictionary).also {
            if (!it.result.hasContent) throw ApiException(AppStrings.get(R.string.learning_text_to_jyutping_service_cb441422))
        }
    }

    suspend fun deleteSaved(session: AuthSession?, uuid: String) {
        val authSession = requireSession(session, AppStrings.get(R.string.learning_vocabulary_service_b4af8248))
        requireUuid(uuid)
        apiClient.deleteApiResponse(
            path = "/api/long-text-jyutpings/${encoded(uuid)}",
            session = authSession
        ).requireSuccess(AppStrings.get(R.string.learning_text_to_jyutping_service_b5d33d0e))
    }

    suspend fun exportResult(
        result: TextToJyutpingResult,
        sourceType: String,
        sourceId: String,
        session: AuthSession?,
        format: String = "png",
        size: String = "phone"
    ): TextToJyutpingExportPayload {
        // Four local checks run in order before any network call: a session, some content, export
        // enabled in the access policy, and export quota left. The first one that fails decides
        // the message.
        val authSession = requireSession(session, AppStrings.get(R.string.learning_text_to_jyutping_service_25ea9a3d))
        if (!result.hasContent) throw ApiException(AppStrings.get(R.string.learning_text_to_jyutping_service_1f8f7887))
        if (!result.accessPolicy.exportEnabled) throw ApiException(AppStrings.get(R.string.learning_text_to_jyutping_service_191bafca))
        if (result.accessPolicy.isExportQuotaExhausted) throw ApiException(exportQuotaMessage(result.accessPolicy))
        return try {
            val response = apiClient.postApiResponse(
                path = "/api/export",
                body = JSONObject()
                    .put("format", format)
                    .put("size", size)
                    .put("sourceType", sourceType)
                    .put("sourceId", sourceId.trim())
                    .put("title", result.title)
                    .put("examples", result.contentV2ExamplesJson()),
                session = authSession
            )
            if (response.code == 1003) {
                throw ApiException(
                    exportLimitMessage(response.data as? JSONObject, response.displayMessage, result.accessPolicy)
                )
            }
            val data = response.requireJsonData(
                AppStrings.get(R.string.learning_text_to_jyutping_saved_screens_8e412f2d),
                AppStrings.get(R.string.learning_text_to_jyutping_service_ab2aa6bd)
            )
            TextToJyutpingExportPayload.fromJson(data).takeIf { it.hasExportedFile }
                ?: throw ApiException(AppStrings.get(R.string.learning_text_to_jyutping_service_ab2aa6bd))
        } catch (error: ApiHttpException) {
            if (error.statusCode == 403) {
                throw ApiException(exportHTTPForbiddenMessage(error.message.orEmpty(), result.accessPolicy))
            }
            throw error
        }
    }

    suspend fun fetchExportRecords(
        session: AuthSession?,
        page: Int,
        pageSize: Int
    ): TextToJyutpingExportRecordListResult {
        val authSession = requireSession(session, AppStrings.get(R.string.learning_text_to_jyutping_service_9c7e2043))
        val response = apiClient.getApiResponse(
            path = "/api/long-text-jyutping-exports/mine?page=${page.coerceAtLeast(1)}&pageSize=${pageSize.coerceIn(1, 50)}",
            session = authSession
        )
        val data = response.requireJsonData(
            AppStrings.get(R.string.learning_text_to_jyutping_saved_list_view_model_c5d26f72),
            AppStrings.get(R.string.learning_text_to_jyutping_service_a89975bb)
        )
        return TextToJyutpingExportRecordListResult.fromJson(data)
    }

    private fun requireSession(session: AuthSession?, message: String): AuthSession {
        // A null session and a session whose isValid is false both raise the caller's own message.
        return session?.takeIf { it.isValid } ?: throw ApiException(message)
    }

    private fun requireUuid(uuid: String) {
        if (uuid.isBlank()) throw ApiException(AppStrings.get(R.string.learning_text_to_jyutping_service_265ade82))
    }

    private fun encoded(value: String): String {
        // URLEncoder uses form encoding, which writes spaces as "+". They are replaced with %20 to
        // make a path segment, while a literal "+" has already become %2B. For example, " a b " is
        // trimmed to "a b", then "a+b", then "a%20b".
        return URLEncoder.encode(value.trim(), Charsets.UTF_8.name()).replace("+", "%20")
    }

    /**
     * Fields missing from data, or a null data object, default to 0 and false, which leads to the
     * generic message.
     */
    private fun limitMessage(data: JSONObject?): String {
        val limit = data?.optFlexibleInt("limit") ?: 0
        val length = data?.optFlexibleInt("length") ?: 0
        val needVip = data?.optFlexibleBoolean("needVip") ?: false
        // The branch order sets priority: a limit that is not positive wins, then needVip, then a
        // known length. For example, limit 5000, length 6000 and needVip false gives the message
        // with 6000 and 5000. With needVip true it gives the VIP message with 5000, and the length
        // is ignored.
        return when {
            limit <= 0 -> AppStrings.get(R.string.learning_text_to_jyutping_service_b25d1ac6)
            needVip -> AppStrings.get(R.string.learning_text_to_jyutping_service_166c0581, limit)
            length > 0 -> AppStrings.get(R.string.learning_text_to_jyutping_service_271e98bd, length, limit)
            else -> AppStrings.get(R.string.learning_text_to_jyutping_service_b25d1ac6)
        }
    }

    private fun saveLimitMessage(data: JSONObject?): String {
        // With no data object, this returns the same message as the needVip branch below.
        if (data == null) return AppStrings.get(R.string.learning_text_to_jyutping_service_0c559744)
        val contentBytes = data.optFlexibleInt("contentBytes")
        val limitBytes = data.optFlexibleInt("limitBytes")
        // A byte-size limit is checked first and wins over the length and limit fields whenever
        // both byte counts are positive.
        if (contentBytes > 0 && limitBytes > 0) {
            return AppStrings.get(R.string.learning_text_to_jyutping_service_2da2b52d)
        }

        val length = data.optFlexibleInt("length")
        val limit = data.optFlexibleInt("limit")
        // Length and limit are both required to be positive before they are put into the message;
        // otherwise the result depends on needVip.
        return if (length > 0 && limit > 0) {
            AppStrings.get(R.string.learning_text_to_jyutping_service_6dafc5dd, length, limit)
        } else if (data.optFlexibleBoolean("needVip")) {
            AppStrings.get(R.string.learning_text_to_jyutping_service_0c559744)
        } else {
            AppStrings.get(R.string.learning_text_to_jyutping_service_509929e4)
        }
    }

    private fun exportLimitMessage(
        data: JSONObject?,
        fallback: String,
        accessPolicy: TextToJyutpingAccessPolicy
    ): String {
        // A daily export limit is recognized either by limitType in data or by the response's
        // display message matching a fixed text, so it is caught even when data is missing.
        if (data?.optFlexibleString("limitType") == "daily_export_count" || fallback == "export daily limit reached") {
            // The limit from the response is used only if it is positive; otherwise the policy's
            // value is used. For example, a response value of 0 with a policy value of 20 gives
            // 20.
            val limit = data?.optFlexibleInt("exportVipDailyLimit")
                ?.takeIf { it > 0 }
                ?: accessPolicy.exportVipDailyLimit
            return exportQuotaMessage(accessPolicy, limit)
        }

        // After the daily-limit case, the checks run in this order: a named feature, then needVip,
        // then the display message. If the display message is blank, a generic export failure text
        // is used.
        val feature = data?.optFlexibleString("feature").orEmpty()
        if (feature.isNotBlank()) {
            return AppStrings.get(R.string.learning_text_to_jyutping_export_sheet_30d4bac9, feature)
        }
        if (data?.optFlexibleBoolean("needVip") == true) {
            return AppStrings.get(R.string.learning_text_to_jyutping_service_2776bcc8)
        }
        return fallback.ifBlank { AppStrings.get(R.string.learning_text_to_jyutping_saved_screens_8e412f2d) }
    }

    private fun exportHTTPForbiddenMessage(message: String, accessPolicy: TextToJyutpingAccessPolicy): String {
        return when {
            // The 403 message is matched against the same fixed daily-limit text used in
            // exportLimitMessage. A message containing the membership marker is wrapped in a
            // localized text. A blank message gets the generic VIP text, and any other message is
            // shown as is.
            message == "export daily limit reached" -> exportQuotaMessage(accessPolicy)
            message.contains("为会员功能") -> AppStrings.get(R.string.learning_text_to_jyutping_service_405b7b37, message)
            message.isBlank() -> AppStrings.get(R.string.learning_text_to_jyutping_service_2776bcc8)
            else -> message
        }
    }

    private fun exportQuotaMessage(
        accessPolicy: TextToJyutpingAccessPolicy,
        vipDailyLimit: Int = accessPolicy.exportVipDailyLimit
    ): String {
        // A VIP user gets the VIP-specific message whatever the limit. Otherwise a positive limit
        // is shown in the message, and zero or a negative value falls back to a message with no
        // number.
        return when {
            accessPolicy.isVip -> AppStrings.get(R.string.learning_text_to_jyutping_service_4740d10e)
            vipDailyLimit > 0 -> AppStrings.get(R.string.learning_text_to_jyutping_service_24d7a05e, vipDailyLimit)
            else -> AppStrings.get(R.string.learning_text_to_jyutping_service_198c1295)
        }
    }

    companion object {
        internal fun parseResult(
            data: JSONObject,
            pinDictionary: TextToJyutpingPinDictionary = TextToJyutpingPinDictionary.empty
        ): TextToJyutpingResult {
            // Rows that are not arrays are skipped, but the line id keeps the original row. For
            // example, sentences [[a], null, [b]] yield lines with ids 0 and 2. Rows whose
            // tokens are all blank are dropped as well.
            val rawSentences = data.optJSONArray("sentences") ?: JSONArray()
            // buildList collects only rows that are JSON arrays and yield at least one token.
            val lines = buildList {
                for (row in 0 until rawSentences.length()) {
                    val rawLine = rawSentences.optJSONArray(row) ?: continue
                    val tokens = parseLine(rawLine, row, pinDictionary)
                    if (tokens.isNotEmpty()) add(TextToJyutpingLine(id = row, tokens = tokens))
                }
            }

            return TextToJyutpingResult(
                lines = lines,
                normalizedText = data.optFlexibleString("normalizedText"),
                accessPolicy = TextToJyutpingAccessPolicy.fromJson(data.optJSONObject("accessPolicy"))
            )
        }

        /**
         * Builds one sentence row's tokens. Entries that are not JSON objects, or whose word is
         * blank, are skipped.
         */
        private fun parseLine(
            rawLine: JSONArray,
            row: Int,
            pinDictionary: TextToJyutpingPinDictionary
        ): List<TextToJyutpingToken> {
            return buildList {
                for (column in 0 until rawLine.length()) {
                    val rawToken = rawLine.optJSONObject(column) ?: continue
                    val word = rawToken.optFlexibleString("word")
                    if (word.isBlank()) continue
                    val normalizedPin = parsePins(rawToken.opt("pin"))
                    add(
                        TextToJyutpingToken.fromBackend(
                            word = word,
                            pins = normalizedPin,
                            row = row,
                            col = column,
                            pinDictionary = pinDictionary
                        )
                    )
                }
            }
        }
    }
}
