/*
 * Claims a redeem code through ProfileService and binds the outcome to Compose state for a redeem
 * screen. loadRedeemClaim takes setter lambdas so each caller can route the loading flag, notice
 * and claim result into its own state holders; profileRedeemClaimLoad and the claim action in
 * RedeemClaimContent both go through it. RedeemClaimContent reads the current state for
 * ProfileRedeemClaimContent and wires copy and open actions that read the latest claim result. The
 * copy action writes a feedback message that RedeemFeedbackText shows and
 * RedeemFeedbackConfirmButton clears.
 */
package top.solriza.yyp.features.profile

import android.net.Uri
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings

// Claims the redeem code; on failure clears the result and shows the error message.
internal suspend fun loadRedeemClaim(
    service: ProfileService,
    session: AuthSession,
    redeemCode: String,
    setLoading: (Boolean) -> Unit,
    setNotice: (String) -> Unit,
    setClaimResult: (RedeemClaimResult?) -> Unit
) {
    setLoading(true)
    // Clears any earlier error so it is not shown while the new claim runs.
    setNotice("")
    try {
        val result = service.claimRedeemCode(session, redeemCode)
        setClaimResult(result)
    } catch (e: CancellationException) {
        // Rethrown so coroutine cancellation propagates instead of being shown as an error; the
        // finally block still resets loading.
        throw e
    } catch (e: Exception) {
        // Dropping the old result means the copy and open actions find no code after a failed
        // claim.
        setClaimResult(null)
        // An exception with a null message gets a localized fallback text.
        setNotice(e.message ?: AppStrings.get(R.string.shell_02a21b5df7ee))
    } finally {
        // Runs after success, failure and cancellation alike, so the loading flag cannot stay
        // true.
        setLoading(false)
    }
}

// The claim action's form of loadRedeemClaim, writing into its state holders; a missing key
// claims the default campaign.
internal suspend fun profileRedeemClaimLoad(
    service: ProfileService,
    session: AuthSession,
    claimKey: String?,
    loading: MutableState<Boolean>,
    errorText: MutableState<String?>,
    result: MutableState<RedeemClaimResult?>,
) = loadRedeemClaim(
    service = service,
    session = session,
    redeemCode = claimKey.orEmpty(),
    setLoading = { loading.value = it },
    setNotice = { errorText.value = it },
    setClaimResult = { result.value = it },
)

@Composable
private fun RedeemClaimContent(
    scope: CoroutineScope,
    service: ProfileService,
    session: AuthSession,
    redeemCode: String,
    clipboardManager: ClipboardManager,
    onNavigate: (String) -> Unit,
    modifier: Modifier,
    isLoading: MutableState<Boolean>,
    noticeMessage: MutableState<String>,
    redeemClaimResult: MutableState<RedeemClaimResult?>,
    redeemFeedback: MutableState<String>
) {
    // Reading the states here makes this composable recompose when the claim updates them.
    val loading = isLoading.value
    val notice = noticeMessage.value
    val result = redeemClaimResult.value
    ProfileRedeemClaimContent(
        modifier = modifier,
        isLoading = loading,
        noticeMessage = notice,
        claimResult = result,
        onClaim = {
            scope.launch {
                loadRedeemClaim(
                    service = service,
                    session = session,
                    redeemCode = redeemCode,
                    setLoading = { isLoading.value = it },
                    setNotice = { noticeMessage.value = it },
                    setClaimResult = { redeemClaimResult.value = it }
                )
            }
        },
        onCopyCode = {
            val currentResult = redeemClaimResult.value
            val code = currentResult?.code
            if (!code.isNullOrBlank()) {
                // Only a non-blank code is copied; a null result or blank code gets the other
                // feedback message instead.
                clipboardManager.setText(AnnotatedString(code))
                redeemFeedback.value = AppStrings.get(R.string.shell_515f9cc5bc85)
            } else {
                redeemFeedback.value = AppStrings.get(R.string.shell_405ca829dfe9)
            }
        },
        onOpenVoucher = {
            val currentResult = redeemClaimResult.value
            val code = currentResult?.code?.takeIf { it.isNotBlank() }
            if (code != null) {
                // Uri.encode keeps the code from breaking the query string, e.g. "A B" becomes
                // "A%20B"; a blank or missing code makes this action do nothing.
                onNavigate("/profile/redeem?code=${Uri.encode(code)}")
            }
        }
    )
}

@Composable
private fun RedeemFeedbackText(redeemFeedback: MutableState<String>) {
    Text(redeemFeedback.value)
}

// Dismisses the feedback message by clearing it.
@Composable
private fun RedeemFeedbackConfirmButton(
    redeemFeedback: MutableState<String>,
    label: @Composable RowScope.() -> Unit
) {
    // Resetting to an empty string clears the message written by the copy action.
    TextButton(onClick = { redeemFeedback.value = "" }, content = label)
}
