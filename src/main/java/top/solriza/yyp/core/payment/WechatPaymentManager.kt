/*
 * Runs one WeChat app payment at a time and turns the SDK's callback into a suspending call.
 * requestPayment validates the parameters, sends a PayReq and suspends, storing the continuation
 * and the prepay id in this object's shared fields. The result comes back later: handleIntent
 * passes the incoming Intent to the SDK, which calls onResp, and handleResponse resumes the stored
 * continuation through finish. A 120-second timeout or cancellation clears the pending fields so
 * that the next payment can start.
 */
package top.solriza.yyp.core.payment

import android.content.Context
import android.content.Intent

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

import top.solriza.yyp.R
import top.solriza.yyp.core.config.AppConfig
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.ApiException

internal object WechatPaymentManager : IWXAPIEventHandler {
    private var wxApi: IWXAPI? = null
    private var registeredAppId: String = ""
    private var pendingContinuation: CancellableContinuation<Unit>? = null
    private var pendingPrepayId: String = ""
    val isAvailable: Boolean = true

    fun handleIntent(context: Context, intent: Intent?): Boolean {
        if (intent == null) return false
        return ensureApi(context).handleIntent(intent, this)
    }

    suspend fun requestPayment(context: Context, params: WechatPaymentParams) {
        try {
            // If no matching response arrives within the timeout, the suspended startPayment is
            // cancelled here.
            withTimeout(PAY_TIMEOUT_MS) {
                startPayment(context, params)
            }
        } catch (error: TimeoutCancellationException) {
            // Callers get an ordinary ApiException rather than a TimeoutCancellationException, so
            // a timeout reads as a failed payment, not as a cancelled coroutine.
            clearPending()
            throw ApiException(AppStrings.get(R.string.shell_8bb51a66412a))
        }
    }

    fun handleResponse(resp: BaseResp?): Boolean {
        val response = resp as? PayResp ?: return false
        // Returns true even when nothing is waiting, so a late PayResp still counts as handled.
        if (pendingContinuation == null) return true

        // Ignore responses that belong to a different payment.
        val responsePrepayId = response.prepayId.orEmpty().trim()
        // A blank prepay id in the response is treated as belonging to the pending payment; only a
        // non-blank, different id is skipped.
        if (responsePrepayId.isNotBlank() && responsePrepayId != pendingPrepayId) {
            return true
        }

        val prepayId = pendingPrepayId
        if (response.errCode == BaseResp.ErrCode.ERR_OK) {
            finish(Result.success(Unit), prepayId)
        } else {
            // A user cancel gets its own Cancelled status, and every other non-OK code becomes a
            // plain ApiException.
            val error = if (response.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                PaymentFlowException(
                    status = PaymentFlowStatus.Cancelled,
                    message = payErrorMessage(response),
                )
            } else {
                ApiException(payErrorMessage(response))
            }
            finish(Result.failure(error), prepayId)
        }
        return true
    }

    override fun onResp(resp: BaseResp?) {
        handleResponse(resp)
    }

    override fun onReq(req: BaseReq?) = Unit

    private suspend fun startPayment(context: Context, params: WechatPaymentParams) {
        // A blank appId in the params falls back to the configured one, and only if both are blank
        // is the payment refused.
        val appId = params.appId.ifBlank { WECHAT_APP_ID }
        if (appId.isBlank()) {
            throw ApiException(AppStrings.get(R.string.shell_357bdd86d2dd))
        }
        if (!params.isValid()) {
            throw ApiException(AppStrings.get(R.string.shell_b00055535d18))
        }

        val api = ensureApi(context, appId)
        if (!api.isWXAppInstalled) {
            throw ApiException(AppStrings.get(R.string.shell_f7984c47a56a))
        }
        // Only one payment may be in flight, because a single continuation and prepay id are
        // stored.
        if (pendingContinuation != null) {
            throw ApiException(AppStrings.get(R.string.shell_4433410ed5b0))
        }

        val request = PayReq().apply {
            this.appId = appId
            partnerId = params.partnerId
            prepayId = params.prepayId
            packageValue = params.packageValue.ifBlank { "Sign=WXPay" }
            nonceStr = params.nonceStr
            timeStamp = params.timeStamp
            sign = params.sign
            signType = params.signType
            extData = params.prepayId
        }
        if (!request.checkArgs()) {
            throw ApiException(AppStrings.get(R.string.shell_6c13c76478c6))
        }

        // The pending fields are set before sendReq, so a response that arrives right after
        // sending still finds the continuation.
        suspendCancellableCoroutine<Unit> { continuation ->
            this.pendingPrepayId = params.prepayId
            pendingContinuation = continuation
            continuation.invokeOnCancellation {
                // The identity check keeps a cancelled older call from wiping out the state of a
                // newer payment.
                if (pendingContinuation === continuation) {
                    clearPending()
                }
            }
            val accepted = api.sendReq(request)
            if (!accepted) {
                finish(Result.failure(ApiException(AppStrings.get(R.string.shell_bf5d78b22ad3))), params.prepayId)
            }
        }
    }

    private fun ensureApi(context: Context, appId: String = WECHAT_APP_ID): IWXAPI {
        // The cached API is reused only while it was registered with the same appId; otherwise a
        // new one is created and registered and replaces it.
        return wxApi?.takeIf { registeredAppId == appId } ?: WXAPIFactory.createWXAPI(
            context.applicationContext,
            appId,
            true,
        ).also {
            it.registerApp(appId)
            wxApi = it
            registeredAppId = appId
        }
    }

    private fun finish(result: Result<Unit>, matchingPrepayId: String) {
        // Results for any prepay id other than the pending one are dropped.
        if (matchingPrepayId != pendingPrepayId) return
        val continuation = pendingContinuation ?: return
        // State is cleared before resuming, so code running after the resume can start a new
        // payment without hitting the in-flight check.
        clearPending()
        result.fold(
            onSuccess = { if (continuation.isActive) continuation.resume(Unit) },
            onFailure = { error -> if (continuation.isActive) continuation.resumeWithException(error) },
        )
    }

    private fun clearPending() {
        pendingPrepayId = ""
        pendingContinuation = null
    }

    private fun payErrorMessage(response: PayResp): String {
        // The SDK's trimmed errStr wins when it is non-empty; otherwise a message is chosen by
        // errCode, and unknown codes are formatted into a generic message.
        return response.errStr.orEmpty().trim().takeIf { it.isNotEmpty() }
            ?: when (response.errCode) {
                -6 -> AppStrings.get(R.string.shell_323de9515140)
                -5 -> AppStrings.get(R.string.shell_65bace94e7ca)
                -4 -> AppStrings.get(R.string.shell_d7ca5b10a010)
                -3 -> AppStrings.get(R.string.shell_76366e8039f4)
                -2 -> AppStrings.get(R.string.shell_c44f03b83482)
                else -> AppStrings.get(R.string.shell_79f858c2171a, response.errCode)
            }
    }

    private const val PAY_TIMEOUT_MS = 120_000L
    private const val WECHAT_APP_ID = AppConfig.wechatAppId
}
