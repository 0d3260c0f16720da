/*
 * Bridges the WeChat SDK to coroutines by suspending a caller until WeChat returns an OAuth code
 * or a mini-program login code, then resuming it with that code or an ApiException. One cached
 * IWXAPI, registered for the configured app id, sends the requests, and handleIntent feeds
 * WeChat's replies back into onResp on this same object. Only one request can be pending at a
 * time: its kind, random state token and continuation sit in shared fields that the response
 * handlers match against and clearPending resets together. Responses go to WechatPaymentManager
 * first, and both public requests are bounded by a two-minute timeout.
 */
package top.solriza.yyp.core.auth

import android.content.Context
import android.content.Intent
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import org.json.JSONObject
import top.solriza.yyp.R
import top.solriza.yyp.core.config.AppConfig
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.ApiException
import top.solriza.yyp.core.payment.WechatPaymentManager

object WechatAuthManager : IWXAPIEventHandler {
    val isAvailable: Boolean = true

    /**
     * 120_000 ms is two minutes, covering both sending the request and waiting for the user to
     * finish in WeChat.
     */
    private const val AUTH_TIMEOUT_MS = 120_000L

    /**
     * Cached API, reused by ensureApi only while registeredAppId still equals
     * AppConfig.wechatAppId.
     */
    private var wxApi: IWXAPI? = null
    private var registeredAppId = ""
    /**
     * These three fields describe the single in-flight request; pendingContinuation being non-null
     * is what blocks a second request, and clearPending resets all three at once.
     */
    private var pendingKind = PendingKind.None
    private var pendingState = ""
    private var pendingContinuation: CancellableContinuation<String>? = null

    /**
     * Returns false for a null intent without creating the API; otherwise the SDK parses the
     * intent and calls onReq or onResp here.
     */
    fun handleIntent(context: Context, intent: Intent?): Boolean {
        if (intent == null) return false
        return ensureApi(context).handleIntent(intent, this)
    }

    suspend fun requestAuthCode(context: Context): String {
        return requestWithTimeout {
            // "yyp_" plus a UUID without hyphens (32 hex characters); it is also set on the
            // request so the reply's state can be matched to this call.
            val state = "yyp_${UUID.randomUUID().toString().replace("-", "")}"
            startRequest(
                context = context,
                state = state,
                kind = PendingKind.AuthCode,
                request = SendAuth.Req().apply {
                    scope = "snsapi_userinfo"
                    this.state = state
                },
                unableMessage = AppStrings.get(R.string.shell_65f53d436069)
            )
        }
    }

    suspend fun requestMiniProgramLoginCode(context: Context): String {
        return requestWithTimeout {
            val state = "yyp_mp_${UUID.randomUUID().toString().replace("-", "")}"
            startRequest(
                context = context,
                state = state,
                kind = PendingKind.MiniProgramLogin,
                request = WXLaunchMiniProgram.Req().apply {
                    userName = AppConfig.miniProgramUserName
                    // The state travels in the page query; handleMiniProgramResponse later reads
                    // it back from the JSON in extMsg.
                    path = "pages/app/native-login/index?nativeLogin=1&state=$state"
                    miniprogramType = 0
                },
                unableMessage = AppStrings.get(R.string.shell_39590ddeb45a)
            )
        }
    }

    /**
     * Fails the pending mini-program request with its own message so a new one can start. Passing
     * pendingState as the matching state makes finish's state check pass.
     */
    fun cancelPendingMiniProgramLoginForRetry() {
        if (pendingKind == PendingKind.MiniProgramLogin) {
            finishFailure(
                message = AppStrings.get(R.string.shell_d36b074ee077),
                matchingState = pendingState,
                allowMissingState = false
            )
        }
    }

    override fun onReq(req: BaseReq?) = Unit

    override fun onResp(resp: BaseResp?) {
        // Payment replies take precedence, and response types other than the two auth ones are
        // ignored.
        if (WechatPaymentManager.handleResponse(resp)) return
        when (resp) {
            is SendAuth.Resp -> handleAuthResponse(resp)
            is WXLaunchMiniProgram.Resp -> handleMiniProgramResponse(resp)
        }
    }

    /**
     * On timeout the pending fields are cleared so later requests are not refused, and callers get
     * an ApiException rather than a cancellation.
     */
    private suspend fun requestWithTimeout(block: suspend () -> String): String {
        return try {
            withTimeout(AUTH_TIMEOUT_MS) {
                block()
            }
        } catch (error: TimeoutCancellationException) {
            clearPending()
            throw ApiException(AppStrings.get(R.string.shell_208b2d19b5be))
        }
    }

    private suspend fun startRequest(
        context: Context,
        state: String,
        kind: PendingKind,
        request: BaseReq,
        unableMessage: String
    ): String {
        // Both checks throw before suspending, so a refused request leaves the current pending
        // fields untouched.
        val api = ensureApi(context)
        if (!api.isWXAppInstalled) {
            throw ApiException(AppStrings.get(R.string.shell_2ca0d5c205c7))
        }
        if (pendingContinuation != null) {
            throw ApiException(AppStrings.get(R.string.shell_ac321bc2fb9b))
        }

        // Pending fields are set before sendReq so an immediate send failure can match this
        // request's state in finish.
        return suspendCancellableCoroutine { continuation ->
            pendingKind = kind
            pendingState = state
            pendingContinuation = continuation
            continuation.invokeOnCancellation {
                // Clears only if this continuation is still the pending one, so a cancelled old
                // request cannot wipe out a newer one.
                if (pendingContinuation === continuation) {
                    clearPending()
                }
            }
            if (!api.sendReq(request)) {
                finishFailure(
                    message = unableMessage,
                    matchingState = state,
                    allowMissingState = false
                )
            }
        }
    }

    private fun ensureApi(context: Context): IWXAPI {
        val appId = AppConfig.wechatAppId
        wxApi?.let { api ->
            if (registeredAppId == appId) return api
        }
        // Built from the application context, so the cached API does not keep an Activity alive.
        return WXAPIFactory.createWXAPI(context.applicationContext, appId, true).also { api ->
            api.registerApp(appId)
            wxApi = api
            registeredAppId = appId
        }
    }

    /**
     * Ignored unless an auth-code request is pending. For example, with pending "yyp_a", a reply
     * with state "yyp_b" is dropped, while a reply with empty state and ERR_USER_CANCEL fails the
     * request.
     */
    private fun handleAuthResponse(response: SendAuth.Resp) {
        if (pendingKind != PendingKind.AuthCode) return
        val responseState = response.state.orEmpty().trim()
        val matchesState = responseState == pendingState
        // Errors that come back without a state still end the pending request.
        val missingStateFailure = responseState.isEmpty() && response.errCode != BaseResp.ErrCode.ERR_OK
        if (!matchesState && !missingStateFailure) return

        val code = response.code.orEmpty().trim()
        // A matching state with ERR_OK but an empty code still fails, using authErrorMessage.
        if (matchesState && response.errCode == BaseResp.ErrCode.ERR_OK && code.isNotEmpty()) {
            finishSuccess(code, responseState, allowMissingState = false)
        } else {
            finishFailure(authErrorMessage(response.errCode, response.errStr), responseState, missingStateFailure)
        }
    }

    /**
     * Unlike the auth path, an empty state counts as a failure even when errCode is ERR_OK, which
     * covers missing or unparseable extMsg.
     */
    private fun handleMiniProgramResponse(response: WXLaunchMiniProgram.Resp) {
        if (pendingKind != PendingKind.MiniProgramLogin) return
        val payload = parseMiniProgramPayload(response.extMsg.orEmpty())
        val responseState = payload.optString("state").trim()
        val matchesState = responseState == pendingState
        val missingStateFailure = responseState.isEmpty()
        if (!matchesState && !missingStateFailure) return

        val resultError = payload.optString("error").trim()
        // An "error" field in the payload wins over both errCode and any code.
        if (resultError.isNotEmpty()) {
            val message = if (resultError == "user_denied") {
                AppStrings.get(R.string.shell_98065cb1cd8e)
            } else {
                AppStrings.get(R.string.shell_9ae05dac2aa3)
            }
            finishFailure(message, responseState, missingStateFailure)
            return
        }

        val code = payload.optString("code").trim()
        // For example, extMsg {"state":"yyp_mp_1","code":"c1"} with pending "yyp_mp_1" and ERR_OK
        // resumes the caller with "c1".
        if (response.errCode == BaseResp.ErrCode.ERR_OK && matchesState && code.isNotEmpty()) {
            finishSuccess(code, responseState, allowMissingState = false)
        } else {
            finishFailure(
                message = if (response.errCode == BaseResp.ErrCode.ERR_OK) {
                    AppStrings.get(R.string.shell_cff00158595e)
                } else {
                    authErrorMessage(response.errCode, response.errStr)
                },
                matchingState = responseState,
                allowMissingState = missingStateFailure
            )
        }
    }

    private fun parseMiniProgramPayload(raw: String): JSONObject {
        // Invalid JSON gives an empty object, so every optString lookup returns "".
        return runCatching { JSONObject(raw) }.getOrDefault(JSONObject())
    }

    private fun finishSuccess(code: String, matchingState: String, allowMissingState: Boolean) {
        finish(Result.success(code), matchingState, allowMissingState)
    }

    private fun finishFailure(message: String, matchingState: String, allowMissingState: Boolean) {
        finish(Result.failure(ApiException(message)), matchingState, allowMissingState)
    }

    private fun finish(
        result: Result<String>,
        matchingState: String,
        allowMissingState: Boolean
    ) {
        // Replies for another state are dropped unless allowMissingState is set, and nothing
        // happens if no continuation is pending.
        if (!allowMissingState && matchingState != pendingState) return
        val continuation = pendingContinuation ?: return
        // Clearing before resuming lets the resumed caller start a new request at once; isActive
        // skips continuations that were already cancelled.
        clearPending()
        result.fold(
            onSuccess = {
                if (continuation.isActive) continuation.resume(it)
            },
            onFailure = {
                if (continuation.isActive) continuation.resumeWithException(it)
            }
        )
    }

    private fun clearPending() {
        pendingKind = PendingKind.None
        pendingState = ""
        pendingContinuation = null
    }

    /**
     * A non-blank errStr from WeChat is used as is; otherwise the code is mapped, and unknown
     * codes are formatted into a generic message.
     */
    private fun authErrorMessage(errCode: Int, errStr: String?): String {
        val explicitMessage = errStr.orEmpty().trim()
        if (explicitMessage.isNotEmpty()) return explicitMessage
        return when (errCode) {
            BaseResp.ErrCode.ERR_USER_CANCEL -> AppStrings.get(R.string.shell_16e99ead0013)
            BaseResp.ErrCode.ERR_AUTH_DENIED -> AppStrings.get(R.string.shell_a51775b84cf6)
            -6 -> AppStrings.get(R.string.shell_23b5dc037ed0)
            else -> AppStrings.get(R.string.shell_bb9b433ff3ba, errCode)
        }
    }

    /**
     * None means nothing is pending; each response handler acts only when its own kind is pending.
     */
    private enum class PendingKind {
        None,
        AuthCode,
        MiniProgramLogin
    }
}
