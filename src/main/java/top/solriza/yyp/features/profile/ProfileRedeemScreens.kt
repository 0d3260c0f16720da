/*
 * Lets a user redeem a membership code and shows a code that has been claimed. ProfileRedeemScreen
 * keeps the typed code, a submitting flag and a notice title and message in remembered state. It
 * launches submitProfileRedeem in the composition's coroutine scope and shows a dialog whenever
 * the notice title turns non-blank. ProfileRedeemClaimContent chooses between a loading row, a
 * claimed result and a notice card. For a result it hands off to ProfileRedeemResultContent and
 * routes sharing to AppSharePlatformBridge, which opens the system chooser from the app's
 * localized context.
 */
package top.solriza.yyp.features.profile

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppLocaleManager
import top.solriza.yyp.core.localization.AppStrings

/** Redeem a membership code; the server's answer (done, or why not) comes back in a dialog. */
@Composable
fun ProfileRedeemScreen(
    session: AuthSession?,
    initialInviteCode: String,
    onBack: () -> Unit,
    service: ProfileService = remember { ProfileService() },
) {
    // The scope is tied to this composition, so leaving the screen cancels a submit that is still
    // running.
    val scope = rememberCoroutineScope()
    // The state is keyed on initialInviteCode, so a new invite code resets the field to its
    // trimmed form; "  AB12 " becomes "AB12". Text the user types afterwards is not trimmed here.
    val code = remember(initialInviteCode) { mutableStateOf(initialInviteCode.trim()) }
    // The title also serves as the dialog's visibility flag: a blank title hides the dialog even
    // when a message is set.
    val noticeTitle = remember { mutableStateOf("") }
    val noticeMessage = remember { mutableStateOf("") }
    // While submitting is true, the field and the button are disabled and the button shows its
    // loading state.
    val submitting = remember { mutableStateOf(false) }

    // The scaffold's modifier is combined with the centring modifier before scrolling and padding
    // are applied.
    ProfileScaffold(title = AppStrings.get(R.string.shell_2541e8b9847c), onBack = onBack) { modifier ->
        ProfileCenteredContent { contentModifier ->
            Column(
                modifier = modifier.then(contentModifier).verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                ProfileCard(modifier = Modifier.fillMaxWidth()) {
                    Text(AppStrings.get(R.string.profile_redeem_hint), color = profileMutedText, style = MaterialTheme.typography.bodyMedium)
                    // KeyboardCapitalization.Characters only asks the keyboard for capitals. The
                    // stored value is not uppercased, so lowercase input is kept as typed.
                    OutlinedTextField(
                        value = code.value,
                        onValueChange = { code.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        enabled = !submitting.value,
                        label = { Text(AppStrings.get(R.string.profile_redeem_code_label)) },
                        placeholder = { Text(AppStrings.get(R.string.shell_ed0850eab275)) },
                        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
                    )
                    // The button is enabled only when all three hold: the code is not blank, no
                    // submit is running, and a session exists. A code of only spaces keeps it
                    // disabled. The onClick checks the session again, because it can be null at
                    // the moment of the tap.
                    ProfilePrimaryButton(
                        text = AppStrings.get(R.string.profile_redeem_submit),
                        enabled = code.value.isNotBlank() && !submitting.value && session != null,
                        isLoading = submitting.value,
                        onClick = {
                            val activeSession = session ?: return@ProfilePrimaryButton
                            submitting.value = true
                            scope.launch {
                                // The state holders themselves are passed in, so
                                // submitProfileRedeem can write the notice and the flag. Nothing
                                // on this screen sets submitting back to false.
                                submitProfileRedeem(service, activeSession, code, noticeTitle, noticeMessage, submitting)
                            }
                        },
                    )
                }
            }
        }
    }

    // Dismissing and confirming both clear only the title. The old message stays in state, but the
    // dialog is hidden.
    if (noticeTitle.value.isNotBlank()) {
        AlertDialog(
            onDismissRequest = { noticeTitle.value = "" },
            confirmButton = {
                TextButton(
                    onClick = { noticeTitle.value = "" },
                    content = ComposableSingletons_ProfilePaymentScreens.lambda_13368741,
                )
            },
            title = { Text(noticeTitle.value) },
            text = { Text(noticeMessage.value) },
        )
    }
}

/**
 * A claimed code: what happened to the claim, the code itself with copy and share, the way to use
 * it, and claiming again.
 */
@Composable
internal fun ProfileRedeemResultContent(
    result: RedeemClaimResult,
    onCopy: (String) -> Unit,
    onShare: (String) -> Unit,
    onOpenPrimary: () -> Unit,
    onReloadOnce: () -> Unit,
) {
    // The column scrolls by itself, so a long message plus the code and buttons still fit on small
    // screens.
    Column(
        modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        ProfileCard(modifier = Modifier.fillMaxWidth()) {
            // The message is always shown, even when it is blank.
            Text(result.message, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            // The code, and its copy and share buttons, are shown only for a non-blank code. Both
            // buttons pass result.code.
            if (result.code.isNotBlank()) {
                Text(
                    result.code,
                    modifier = Modifier.fillMaxWidth(),
                    fontFamily = FontFamily.Monospace,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.headlineSmall,
                    color = ProfileVipPriceText,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    OutlinedButton(onClick = { onCopy(result.code) }) { Text(AppStrings.get(R.string.profile_redeem_copy)) }
                    OutlinedButton(onClick = { onShare(result.code) }) { Text(AppStrings.get(R.string.profile_redeem_share)) }
                }
            }
        }
        // The use-now button needs a non-blank delivery path and a result whose used flag is
        // false.
        if (result.deliveryTargetPath.isNotBlank() && !result.used) {
            Button(onClick = onOpenPrimary, modifier = Modifier.fillMaxWidth()) {
                Text(AppStrings.get(R.string.profile_redeem_use_now))
            }
        }
        // The claim-again button is always shown, whether or not a code was returned.
        TextButton(onClick = onReloadOnce, modifier = Modifier.align(Alignment.CenterHorizontally)) {
            Text(AppStrings.get(R.string.shell_f3d2145900bb))
        }
    }
}

/** The claim draft's content: a loading card, the claimed code, or the notice with a retry. */
@Composable
internal fun ProfileRedeemClaimContent(
    modifier: Modifier,
    isLoading: Boolean,
    noticeMessage: String,
    claimResult: RedeemClaimResult?,
    onClaim: () -> Unit,
    onCopyCode: () -> Unit,
    onOpenVoucher: () -> Unit,
) {
    Column(modifier = modifier) {
        // Loading takes precedence over a result, so claiming again shows the spinner in place of
        // the earlier code. The notice card appears only when there is no result, and it falls
        // back to a default string when noticeMessage is blank.
        when {
            isLoading -> Row(modifier = Modifier.padding(16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                Text(AppStrings.get(R.string.shell_18fd0f7f085a))
            }
            // The copy callback drops the code string and calls onCopyCode with no argument; share
            // does pass the code on.
            claimResult != null -> ProfileRedeemResultContent(
                result = claimResult,
                onCopy = { onCopyCode() },
                onShare = { AppSharePlatformBridge.shareText(it) },
                onOpenPrimary = onOpenVoucher,
                onReloadOnce = onClaim,
            )
            else -> ProfileStateCard(
                title = noticeMessage.ifBlank { AppStrings.get(R.string.shell_02a21b5df7ee) },
                actionText = AppStrings.get(R.string.shell_91bc1a8d0203),
                onAction = onClaim,
                modifier = Modifier.padding(16.dp),
            )
        }
    }
}

/** Hands text to the system share sheet, from wherever the app is. */
internal object AppSharePlatformBridge {
    fun shareText(text: String) {
        // The chooser gets a null title, so its default heading is shown.
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        // The activity is started from a context that is not an Activity, which is why
        // FLAG_ACTIVITY_NEW_TASK is added.
        AppLocaleManager.localizedContext().startActivity(
            Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }
}
