/*
 * Wraps the translate feature's backend calls on top of ApiClient: VIP status lookup, text
 * translation, saving favorites and text-to-speech. Each public method trims its input, builds a
 * JSON body, sends it with the caller's AuthSession, turns certain response codes into exceptions
 * or results, and unwraps the data with localized fallback messages. Speech synthesis takes two
 * steps: createTTSTask submits the text and returns a task id, then waitForTTSAudioUrl polls
 * checkTTSTask with that id until an audio URL is ready. Every failure reaches the caller as an
 * ApiException.
 */
package top.solriza.yyp.features.translate

import java.net.URLEncoder
import kotlin.text.Charsets
import kotlinx.coroutines.delay
import org.json.JSONObject
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.ApiClient
import top.solriza.yyp.core.network.ApiException
import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleString

/**
 * Holds no mutable state besides the injected client, so each call stands alone.
 */
class TranslateService(
    private val apiClient: ApiClient = ApiClient(),
) {
    suspend fun fetchVipStatus(session: AuthSession): Boolean {
        val response = apiClient.getApiResponse(path = "/api/user-right/getRightInfo", session = session)
        val data = response.requireJsonData(
            successFallback = AppStrings.get(R.string.media_9702c03a6b61),
            missingFallback = AppStrings.get(R.string.media_01d90dd7ec1e),
        )
        return data.optFlexibleBoolean("status")
    }

    suspend fun translate(
        text: String,
        direction: TranslateDirection,
        useBackup: Boolean,
        session: AuthSession,
    ): String {
        // Trimming first means whitespace-only text fails here, without a network request.
        val normalizedText = text.trim()
        if (normalizedText.isEmpty()) {
            throw ApiException(AppStrings.get(R.string.media_29b1c6341a0a))
        }

        // Both endpoints receive the same body; useBackup only switches the path.
        val path = if (useBackup) "/api/baiduTranslate" else "/api/translate"
        val body = JSONObject().apply {
            put("text", normalizedText)
            put("from", direction.source.code)
            put("to", direction.target.code)
        }
        val response = apiClient.postApiResponse(path = path, body = body, session = session)
        // Checked before requireStringData so that code 1001 gets its own message rather than
        // being handled as a general failure.
        if (response.code == 1001) {
            throw ApiException(AppStrings.get(R.string.media_6a0d4e2c4697))
        }
        return response.requireStringData(
            successFallback = AppStrings.get(R.string.media_7b43db1d03b8),
            missingFallback = AppStrings.get(R.string.media_b6941d8eb5a8),
        )
    }

    suspend fun synthesizeSpeechAudioUrl(
        text: String,
        language: TranslateLanguage,
        settings: TranslatePlaybackSettings,
        isVip: Boolean,
        session: AuthSession,
    ): String {
        // Order matters: the task must exist before polling, and polling needs the id that
        // creation returns.
        val taskId = createTTSTask(
            text = text,
            language = language,
            settings = settings,
            isVip = isVip,
            session = session,
        )
        return waitForTTSAudioUrl(taskId = taskId, session = session)
    }

    suspend fun addFavorite(
        text: String,
        result: String,
        direction: TranslateDirection,
        session: AuthSession,
    ): TranslateFavoriteSaveResult {
        val normalizedText = text.trim()
        val normalizedResult = result.trim()
        if (normalizedText.isEmpty() || normalizedResult.isEmpty()) {
            throw ApiException(AppStrings.get(R.string.media_1d5f03b8ab66))
        }

        val body = JSONObject().apply {
            put("text", normalizedText)
            put("result", normalizedResult)
            put("from", direction.source.code)
            put("to", direction.target.code)
        }
        val response = apiClient.postApiResponse(
            path = "/api/user-translates",
            body = body,
            session = session,
        )
        // Code 1 means the entry already exists. It is checked before requireSuccess so that it
        // comes back as Duplicated instead of going through the success check.
        if (response.code == 1) {
            return TranslateFavoriteSaveResult.Duplicated
        }
        response.requireSuccess(AppStrings.get(R.string.media_b9b3d620b2d6))
        return TranslateFavoriteSaveResult.Created
    }

    private suspend fun createTTSTask(
        text: String,
        language: TranslateLanguage,
        settings: TranslatePlaybackSettings,
        isVip: Boolean,
        session: AuthSession,
    ): String {
        val normalizedText = text.trim()
        if (normalizedText.isEmpty()) {
            throw ApiException(AppStrings.get(R.string.media_91cec8c61004))
        }

        val body = JSONObject().apply {
            put("text", normalizedText)
            put("lang", language.speechLanguage)
            put("voice", settings.voice.code)
            // The rate sent comes from effectiveRate(isVip), so it can differ from the rate stored
            // in settings depending on membership.
            put("rate", settings.effectiveRate(isVip).code)
        }
        val response = apiClient.postApiResponse(path = "/api/textToSpeechV2", body = body, session = session)
        // Code 1002 is reported with the membership-limit message before the data is unwrapped.
        if (response.code == 1002) {
            throw ApiException(TranslateMembershipLimit.defaultMessage)
        }
        val data = response.requireJsonData(
            successFallback = AppStrings.get(R.string.media_515c3e4ac40d),
            missingFallback = AppStrings.get(R.string.media_5653ad2dd920),
        )
        // A blank task id becomes an exception, so polling never starts with an empty uuid.
        return data.optFlexibleString("taskId").ifBlank {
            throw ApiException(AppStrings.get(R.string.media_e83c4eee99e4))
        }
    }

    private suspend fun checkTTSTask(
        taskId: String,
        session: AuthSession,
    ): TranslateTTSStatus {
        // The id goes into a query string, so characters such as spaces or & must be encoded or
        // they would break the uuid parameter.
        val encodedTaskId = URLEncoder.encode(taskId, Charsets.UTF_8.name())
        val response = apiClient.getApiResponse(
            path = "/api/checkIfAudioExists?uuid=$encodedTaskId",
            session = session,
        )
        val data = response.requireJsonData(
            successFallback = AppStrings.get(R.string.media_e64a3a213747),
            missingFallback = AppStrings.get(R.string.media_cbe17082cb80),
        )
        return TranslateTTSStatus(
            status = data.optFlexibleString("status", fallback = "pending"),
            audioUrl = data.optFlexibleString("audioUrl"),
        )
    }

    // Polls the task status once per second until it succeeds, fails or runs out of attempts.
    private suspend fun waitForTTSAudioUrl(
        taskId: String,
        session: AuthSession,
    ): String {
        // With a 1,000 ms delay before each of the 15 checks, the timeout comes after at least 15
        // seconds plus the time the requests take.
        val maxAttempts = 15
        repeat(maxAttempts) {
            // Waiting comes before the first check because a task that was just created is
            // unlikely to be ready yet.
            delay(1_000)
            val status = checkTTSTask(taskId = taskId, session = session)
            if (status.isSuccess) {
                // repeat is inline, so this return exits waitForTTSAudioUrl itself, not just the
                // current iteration.
                return status.audioUrl
            }
            if (status.isFailed) {
                // A failed task reuses the message used for task-creation failures.
                throw ApiException(AppStrings.get(R.string.media_515c3e4ac40d))
            }
        }
        throw ApiException(AppStrings.get(R.string.media_28ec825d35a0))
    }

}
