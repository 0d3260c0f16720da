/*
 * Claims a redeem code for the signed-in user and shows one of three states: a loading card, an
 * error card with a retry action, or the claimed result with an entrance animation. The local
 * suspend function load is the only code that writes loading, errorMessage and result. It runs
 * when the session openid or claimKey changes, and again from the retry and reload actions. Copy
 * and share outcomes go into noticeMessage, which drives a separate dialog drawn over the
 * scaffold.
 */
package top.solriza.yyp.features.profile

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.ApiException

@Composable
fun ProfileRedeemClaimScreen(
    session: AuthSession?,
    claimKey: String,
    onBack: () -> Unit,
    onOpenProductPath: (String) -> Unit,
    service: ProfileService = remember { ProfileService() },
) {
    val scope = rememberCoroutineScope()
    val clipboardManager = LocalClipboardManager.current
    // Starts as true so the first frame shows the loading card before the keyed effect has called
    // load.
    var loading by remember { mutableStateOf(true) }
    var result by remember { mutableStateOf<RedeemClaimResult?>(null) }
    var errorMessage by remember { mutableStateOf("") }
    var noticeMessage by remember { mutableStateOf("") }

    // Loads the claim for the current session, keeping the loading and error state in sync.
    suspend fun load() {
        loading = true
        errorMessage = ""
        result = runCatching {
            // A null session and a blank openid both end here, and the thrown ApiException is
            // caught by runCatching just like a service failure, so no claim request is made.
            val resolvedOpenid = session?.openid.orEmpty()
            if (resolvedOpenid.isBlank()) {
                throw ApiException(AppStrings.get(R.string.shell_9bf8f55efe8e))
            }
            service.claimRedeemCode(session, claimKey)
        }.getOrElse {
            // Rethrowing cancellation means an effect that is restarted or leaves composition
            // stops without writing an error or clearing loading.
            if (it is CancellationException) throw it
            errorMessage = it.message ?: AppStrings.get(R.string.shell_02a21b5df7ee)
            null
        }
        // Reached after every failure except cancellation, so the loading card never stays up
        // after an error.
        loading = false
    }

    // Notices and errors hold text that was already resolved through AppStrings, so a locale
    // change clears them rather than leaving old-language text on screen.
    LaunchedEffect(AppStrings.localeRevision) {
        errorMessage = ""
        noticeMessage = ""
    }

    // If the openid or claimKey changes, the running load is cancelled and a new one starts for
    // the new pair.
    LaunchedEffect(session?.openid, claimKey) {
        load()
    }

    ProfileScaffold(title = AppStrings.get(R.string.shell_aee97ace8575), onBack = onBack) { modifier ->
        when {
            loading -> ProfileStateCard(title = AppStrings.get(R.string.shell_18fd0f7f085a), loading = true, modifier = modifier.padding(16.dp))
            // If the locale effect has cleared errorMessage, the card falls back to the generic
            // failure text.
            result == null -> ProfileStateCard(
                title = errorMessage.ifBlank { AppStrings.get(R.string.shell_02a21b5df7ee) },
                actionText = AppStrings.get(R.string.shell_91bc1a8d0203),
                onAction = {
                    scope.launch {
                        load()
                    }
                },
                modifier = modifier.padding(16.dp),
            )

            else -> {
                // The result is copied into a local so the callbacks below keep this value; the !!
                // cannot fail because this branch runs only when result is non-null.
                val currentResult = result
                // With visible fixed at true, the enter animation plays once each time this branch
                // enters composition; the slide starts at one twelfth of the height, so content
                // 240 px tall starts 20 px down.
                AnimatedVisibility(
                    modifier = modifier,
                    visible = true,
                    enter = fadeIn() + slideInVertically(
                        initialOffsetY = { it / 12 },
                        animationSpec = spring(dampingRatio = Spring.DampingRatioLowBouncy, stiffness = Spring.StiffnessMediumLow),
                    ),
                ) {
                    ProfileRedeemResultContent(
                        result = currentResult!!,
                        onCopy = { text ->
                            clipboardManager.setText(AnnotatedString(text))
                            noticeMessage = AppStrings.get(R.string.shell_114ddaab9668)
                        },
                        onShare = { text ->
                            runCatching {
                                // A failed share becomes a notice in the dialog, and the result
                                // stays on screen.
                                AppSharePlatformBridge.shareText(text)
                            }.onFailure { error ->
                                noticeMessage = error.message ?: AppStrings.get(R.string.profile_redeem_share_failed)
                            }
                        },
                        onOpenPrimary = {
                            val targetPath = currentResult?.deliveryTargetPath.orEmpty()
                            if (targetPath.isNotBlank()) {
                                // A blank delivery path makes this action do nothing.
                                onOpenProductPath(targetPath)
                            }
                        },
                        onReloadOnce = {
                            scope.launch {
                                // Reloading sets loading to true, which swaps in the loading card,
                                // so the result animates in again afterwards.
                                load()
                            }
                        },
                    )
                }
            }
        }
    }

    // Both the dismiss request and the confirm button clear noticeMessage, which removes the
    // dialog.
    if (noticeMessage.isNotBlank()) {
        AlertDialog(
            onDismissRequest = { noticeMessage = "" },
            confirmButton = {
                TextButton(onClick = { noticeMessage = "" }) {
                    Text(AppStrings.get(R.string.shell_d511fb76e144))
                }
            },
            title = { Text(AppStrings.get(R.string.shell_063cde7976db)) },
            text = { Text(noticeMessage) },
        )
    }
}
