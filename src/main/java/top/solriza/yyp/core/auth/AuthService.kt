/*
 * Turns each supported sign-in method into an AuthSession. Gate properties report which methods
 * the current configuration allows, and the Apple and Huawei builders produce browser authorize
 * URLs with a random state. The suspend login methods check their inputs and post a JSON body
 * through the shared loginWithJsonBody. That helper applies one chain of checks to every server
 * reply: response code, data presence, deleted flag, then session validity. Huawei web login skips
 * the network and applies the same deleted and validity checks to a payload already received.
 * Every login path therefore ends in either a valid session or an ApiException.
 */
package top.solriza.yyp.core.auth

import android.net.Uri
import java.util.UUID
import org.json.JSONObject
import top.solriza.yyp.R
import top.solriza.yyp.core.config.AppConfig
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.ApiClient
import top.solriza.yyp.core.network.ApiException
import top.solriza.yyp.core.network.ApiInvalidResponseException
import top.solriza.yyp.core.network.optFlexibleBoolean
import top.solriza.yyp.core.network.optFlexibleString

/**
 * apiClient is the only network dependency; configuration is read from AppConfig on each access
 * rather than stored.
 */
class AuthService(
    private val apiClient: ApiClient = ApiClient()
) {
    /**
     * Getter, so the string is resolved on every read; it is the default deleted-account message
     * for network logins and Huawei payloads alike.
     */
    private val deletedAccountMessage: String
        get() = AppStrings.get(R.string.shell_408dcbd8f8ef)

    /**
     * Requires both the flag and a non-blank secret, since loginWithDevSession sends the trimmed
     * secret.
     */
    val canUseDevLogin: Boolean
        get() = AppConfig.enableDevLogin && AppConfig.devLoginSecret.trim().isNotEmpty()

    val canUseWechatLogin: Boolean
        get() = AppConfig.enableWechatLogin && WechatAuthManager.isAvailable

    /**
     * Mini program login has no flag of its own and shares the WeChat gate.
     */
    val canUseMiniProgramLogin: Boolean
        get() = canUseWechatLogin

    val canUseHuaweiLogin: Boolean
        get() = AppConfig.canUseHuaweiWebLogin

    val canUseGoogleLogin: Boolean
        get() = AppConfig.canUseGoogleLogin && GoogleAuthManager.isAvailable

    /**
     * Fails before building anything when either trimmed config value is empty, so a
     * half-configured build never opens a broken authorize page.
     */
    fun buildAppleWebLoginRequest(): AuthWebLoginRequest {
        val clientId = AppConfig.appleWebClientId.trim()
        val redirectUri = AppConfig.appleWebRedirectUri.trim()
        if (clientId.isEmpty() || redirectUri.isEmpty()) {
            throw ApiException(AppStrings.get(R.string.shell_3be66063d3f2))
        }

        // The random state is returned with the URL so a later callback can be matched against
        // this request.
        val state = "android_app:${UUID.randomUUID()}"
        val url = Uri.parse(APPLE_AUTHORIZE_URL)
            .buildUpon()
            .appendQueryParameter("client_id", clientId)
            .appendQueryParameter("redirect_uri", redirectUri)
            .appendQueryParameter("response_type", "code id_token")
            .appendQueryParameter("response_mode", "form_post")
            .appendQueryParameter("scope", "email")
            .appendQueryParameter("state", state)
            .build()
            .toString()
        return AuthWebLoginRequest(url = url, state = state)
    }

    fun buildHuaweiWebLoginRequest(): AuthWebLoginRequest {
        // The enable flag is checked before the config values, so a disabled build reports that
        // rather than missing settings.
        if (!AppConfig.enableHuaweiWebLogin) {
            throw ApiException(AppStrings.get(R.string.shell_02ebf02c4f7b))
        }

        val clientId = AppConfig.huaweiWebClientId.trim()
        val redirectUri = AppConfig.huaweiWebRedirectUri.trim()
        if (clientId.isEmpty() || redirectUri.isEmpty()) {
            throw ApiException(AppStrings.get(R.string.shell_943c418c6440))
        }

        val state = "android_app:${UUID.randomUUID()}"
        val url = Uri.parse("https://oauth-login.cloud.huawei.com/oauth2/v3/authorize")
            .buildUpon()
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("access_type", "offline")
            .appendQueryParameter("state", state)
            .appendQueryParameter("client_id", clientId)
            .appendQueryParameter("redirect_uri", redirectUri)
            .appendQueryParameter("scope", "openid profile")
            .build()
            .toString()
        return AuthWebLoginRequest(url = url, state = state)
    }

    suspend fun loginWithDevSession(): AuthSession {
        if (!canUseDevLogin) {
            throw ApiException(AppStrings.get(R.string.shell_ad8cbee209b3))
        }

        return loginWithJsonBody(
            path = "/api/dev-native-login",
            body = JSONObject().apply {
                put("secret", AppConfig.devLoginSecret.trim())
                // openid is sent only when configured; a blank value leaves the key out of the
                // body entirely.
                AppConfig.devLoginOpenId.trim().takeIf { it.isNotEmpty() }?.let { put("openid", it) }
            },
            successFallback = AppStrings.get(R.string.shell_f07860257157),
            missingFallback = AppStrings.get(R.string.shell_5d7fd6c3e2de),
            messageMapper = ::mapDevLoginMessage
        )
    }

    /**
     * Applied only to failure replies: the exact text "dev login disabled" gets a localized
     * message, a blank one becomes the generic dev-login text, and anything else passes through
     * unchanged.
     */
    private fun mapDevLoginMessage(message: String): String {
        return when {
            message == "dev login disabled" -> AppStrings.get(R.string.shell_cdb8cc077ffa)
            message.isBlank() -> AppStrings.get(R.string.shell_f07860257157)
            else -> message
        }
    }

    suspend fun loginWithWechatCode(code: String): AuthSession {
        // The code is trimmed and rejected when empty before any request is made; mini program
        // login follows the same pattern with its own app id.
        val trimmedCode = code.trim()
        if (trimmedCode.isEmpty()) {
            throw ApiException(AppStrings.get(R.string.shell_71efb3cc530a))
        }

        return loginWithJsonBody(
            path = "/api/wechat-native-login",
            body = JSONObject().apply {
                put("code", trimmedCode)
                put("appId", AppConfig.wechatAppId)
            },
            successFallback = AppStrings.get(R.string.shell_e715d0da4a8c),
            missingFallback = AppStrings.get(R.string.shell_785903d583b5)
        )
    }

    suspend fun loginWithMiniProgramCode(code: String): AuthSession {
        val trimmedCode = code.trim()
        if (trimmedCode.isEmpty()) {
            throw ApiException(AppStrings.get(R.string.shell_8f2113cb7545))
        }

        return loginWithJsonBody(
            path = "/api/mini-program-native-login",
            body = JSONObject().apply {
                put("code", trimmedCode)
                put("appId", AppConfig.miniProgramAppId)
            },
            successFallback = AppStrings.get(R.string.shell_c231f99e0662),
            missingFallback = AppStrings.get(R.string.shell_1775162d7a7f)
        )
    }

    suspend fun loginWithAppleCredential(credential: AppleWebLoginCredential): AuthSession {
        val identityToken = credential.identityToken.trim()
        val userIdentifier = credential.userIdentifier.trim()
        // Token and identifier are checked separately so each failure gets its own message; email
        // is sent trimmed even when empty.
        if (identityToken.isEmpty()) {
            throw ApiException(AppStrings.get(R.string.shell_7c2c669081f4))
        }
        if (userIdentifier.isEmpty()) {
            throw ApiException(AppStrings.get(R.string.shell_61e5bc2fbe9e))
        }

        return loginWithJsonBody(
            path = "/api/apple-native-login",
            body = JSONObject().apply {
                put("identityToken", identityToken)
                put("clientId", AppConfig.appleWebClientId.trim())
                put("userIdentifier", userIdentifier)
                put("email", credential.email.trim())
            },
            successFallback = AppStrings.get(R.string.shell_aad3535e734f),
            missingFallback = AppStrings.get(R.string.shell_8a0c67fbf71c)
        )
    }

    suspend fun loginWithGoogleCredential(credential: GoogleLoginCredential): AuthSession {
        val idToken = credential.idToken.trim()
        val nonce = credential.nonce.trim()
        // Either value being empty gives the same error.
        if (idToken.isEmpty() || nonce.isEmpty()) {
            throw ApiException(AppStrings.get(R.string.shell_cac6fa705b20))
        }

        return loginWithJsonBody(
            path = "/api/google-native-login",
            body = JSONObject().apply {
                put("idToken", idToken)
                put("nonce", nonce)
            },
            successFallback = AppStrings.get(R.string.shell_ab7cf7c3c9d2),
            missingFallback = AppStrings.get(R.string.shell_b9af2c161625)
        )
    }

    /**
     * Not suspend: the payload is parsed locally and goes through the deleted and validity checks
     * of loginWithJsonBody, without the response code check.
     */
    fun loginWithHuaweiWebPayload(payload: String): AuthSession {
        val trimmedPayload = payload.trim()
        if (trimmedPayload.isEmpty()) {
            throw ApiException(AppStrings.get(R.string.shell_623756493c1f))
        }

        val data = try {
            JSONObject(trimmedPayload)
        } catch (e: Exception) {
            throw ApiInvalidResponseException(AppStrings.get(R.string.shell_b5288c766bdd))
        }
        // Checked before the session is built, so a deleted account fails with the deleted message
        // even when openid and token are present.
        if (data.optFlexibleBoolean("isDelete", fallback = false)) {
            throw ApiException(deletedAccountMessage)
        }

        val session = AuthSession.fromJson(data)
        if (!session.isValid) {
            throw ApiInvalidResponseException(AppStrings.get(R.string.shell_363f8b276c60))
        }
        return session
    }

    /**
     * Extracts the state field for matching against the one from buildHuaweiWebLoginRequest;
     * malformed JSON yields an empty string instead of throwing.
     */
    fun huaweiWebPayloadState(payload: String): String {
        return runCatching {
            JSONObject(payload).optFlexibleString("state")
        }.getOrDefault("")
    }

    /**
     * The order of checks matters. A non-zero code is reported with the mapped server message.
     * Next, requireJsonData receives both fallbacks for missing data. The isDelete flag then
     * overrides an otherwise valid session. Finally, a session without openid or token is reported
     * with the missing-data message.
     */
    private suspend fun loginWithJsonBody(
        path: String,
        body: JSONObject,
        successFallback: String,
        missingFallback: String,
        deletedFallback: String = deletedAccountMessage,
        // Falls back to the success message when the server message is blank
        messageMapper: (String) -> String = { response -> response.ifBlank { successFallback } }
    ): AuthSession {
        val response = apiClient.postApiResponse(path, body)

        // Example: code 1 with a blank displayMessage yields successFallback through the default
        // mapper.
        if (response.code != 0) {
            throw ApiException(messageMapper(response.displayMessage))
        }

        val data = response.requireJsonData(successFallback, missingFallback)
        if (data.optFlexibleBoolean("isDelete", fallback = false)) {
            throw ApiException(deletedFallback)
        }

        val session = AuthSession.fromJson(data)
        if (!session.isValid) {
            throw ApiInvalidResponseException(missingFallback)
        }
        return session
    }

    companion object {
        private const val APPLE_AUTHORIZE_URL = "https://appleid.apple.com/auth/authorize"
    }
}
