/*
 * Lets the user delete their account only after typing back a random four-digit code, then shows a
 * final alert. The `challenge` string does two jobs: it holds the code to match, and it marks the
 * verification dialog as open whenever it is non-blank. Clearing it closes the dialog. The body
 * composable shows the cards and reports events through callbacks, while this screen owns all
 * state and draws both dialogs itself. A confirmed match runs `service.deleteAccount` in a
 * coroutine, and only a success leads to the alert and then `onAccountDeleted`.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import kotlin.random.Random

import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppColors

internal val ProfileAccountDeleteDisabledButton: Color
    @Composable get() = AppColors.dynamic(Color(0xFF9CA3AF), Color(0xFF3A4352))

/**
 * Keeps digits only and caps the result at four, so "a1b2c3d4e5" becomes "1234"; the result can
 * never be longer than a challenge.
 */
fun sanitizeAccountDeleteVerificationCode(value: String): String {
    return value.filter(Char::isDigit).take(4)
}

fun generateAccountDeleteChallenge(): String {
    // The upper bound is exclusive, so the value lies in 1000..9999 and always has exactly four
    // digits, matching the cap the sanitizer applies.
    return Random.nextInt(1000, 10000).toString()
}

fun profileAccountDeleteIdentifier(openid: String): String {
    // An openid longer than six characters is shortened to its last six, so "abcdefgh" shows as
    // "cdefgh"; a shorter one is passed whole to a different string resource.
    return if (openid.length > 6) {
        AppStrings.get(R.string.shell_2a1a1d76a6a9, openid.takeLast(6))
    } else {
        AppStrings.get(R.string.shell_f115c3611321, openid)
    }
}

@Composable
fun ProfileAccountDeleteScreen(
    session: AuthSession?,
    onBack: () -> Unit,
    onAccountDeleted: () -> Unit,
    onOpenWebDeletionRequest: () -> Unit,
    service: ProfileService = remember { ProfileService() },
) {
    // Tied to this composition, so a deletion still in flight is cancelled if the screen leaves.
    val scope = rememberCoroutineScope()
    // Only a still valid session may be used for the deletion request.
    val activeSession = session?.takeIf { it.isValid }
    // Keyed on the openid, so a change of account resets the challenge and closes any open
    // verification dialog.
    var challenge by remember(session?.openid) { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    var isDeleting by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf("") }
    // Runs on each locale change and clears any error text resolved in the earlier language.
    LaunchedEffect(AppStrings.localeRevision) {
        errorMessage = ""
    }
    var showDeletedAlert by remember { mutableStateOf(false) }

    fun openVerificationDialog() {
        // A fresh code on every opening means reopening after a dismissal needs the new code.
        challenge = generateAccountDeleteChallenge()
        code = ""
        errorMessage = ""
    }

    fun closeVerificationDialog() {
        // Dismissal is ignored while a request runs, so the dialog stays up until the result
        // arrives.
        if (isDeleting) {
            return
        }
        challenge = ""
        code = ""
        errorMessage = ""
    }

    ProfileScaffold(AppStrings.get(R.string.shell_2593fe19002c), onBack) { contentModifier ->
        Column(modifier = contentModifier) {
            // The warning, account and action cards; this screen draws both dialogs itself, so
            // the body's own stay closed.
            ProfileAccountDeleteScreenBody(
                session = activeSession,
                deleting = isDeleting,
                errorMessage = errorMessage,
                challenge = challenge,
                input = code,
                service = service,
                dialogOpen = false,
                deletedDialogOpen = false,
                onDeletingChange = { isDeleting = it },
                onErrorMessageChange = { errorMessage = it },
                onInputChange = { code = sanitizeAccountDeleteVerificationCode(it) },
                onDialogOpenChange = { open -> if (!open) closeVerificationDialog() },
                onDeletedDialogOpenChange = { showDeletedAlert = it },
                onOpenVerificationDialog = { if (activeSession != null && !isDeleting) openVerificationDialog() },
                onExit = onBack,
                modifier = Modifier.weight(1f),
            )
            // While the dialog is open the error goes to the dialog instead, so it shows here only
            // when the dialog is closed.
            if (errorMessage.isNotBlank() && challenge.isBlank()) {
                Text(errorMessage, modifier = Modifier.padding(horizontal = 16.dp), color = MaterialTheme.colorScheme.error)
            }
            TextButton(onClick = onOpenWebDeletionRequest, modifier = Modifier.padding(16.dp)) {
                Text(AppStrings.get(R.string.profile_account_delete_web_request))
            }
        }
    }

    // A non-blank challenge means the verification dialog is open.
    if (challenge.isNotBlank()) {
        ProfileAccountDeleteVerificationDialog(
            challenge,
            code,
            isDeleting,
            errorMessage,
            onInputChanged = { code = sanitizeAccountDeleteVerificationCode(it) },
            onDismiss = { closeVerificationDialog() },
            onConfirm = {
                val currentSession = activeSession
                if (currentSession != null && !isDeleting) {
                    // Exact string match: a partial entry such as "12" against "4821" counts as a
                    // mismatch.
                    if (code != challenge) {
                        errorMessage = AppStrings.get(R.string.profile_account_delete_code_mismatch)
                    } else {
                        isDeleting = true
                        errorMessage = ""
                        scope.launch {
                            val result = runCatching { service.deleteAccount(currentSession) }
                            // This must come before `closeVerificationDialog` on success, because
                            // that function returns early while `isDeleting` is true and the
                            // dialog would stay open.
                            isDeleting = false
                            result.onSuccess {
                                closeVerificationDialog()
                                showDeletedAlert = true
                            }.onFailure { error ->
                                errorMessage = error.message.orEmpty()
                            }
                        }
                    }
                }
            },
        )
    }

    if (showDeletedAlert) {
        // The empty dismiss handler means only the confirm button can leave this alert, so
        // `onAccountDeleted` always runs.
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {
                TextButton(
                    onClick = {
                        showDeletedAlert = false
                        onAccountDeleted()
                    },
                ) {
                    Text(AppStrings.get(R.string.profile_account_delete_alert_confirm))
                }
            },
            title = { Text(AppStrings.get(R.string.profile_account_delete_alert_title), fontWeight = FontWeight.SemiBold) },
            text = { Text(AppStrings.get(R.string.profile_account_delete_alert_message)) },
        )
    }
}
