/*
 * Shows the account deletion flow: a list of cards, a dialog where a code must be typed, and a
 * final dialog that appears once deletion has succeeded. The caller owns all state (deleting,
 * errorMessage, challenge, input and both dialog flags), and these composables only report changes
 * through callbacks. The delete button calls onOpenVerificationDialog, and confirming that dialog
 * checks the session and the typed code before it launches service.deleteAccount. On success the
 * verification dialog gives way to the deleted dialog, whose only button leads to onExit. On
 * failure, deleting is reset and the error is shown below the actions.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.foundation.shape.RoundedCornerShape
import kotlinx.coroutines.launch

import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppColors

// Content of the account deletion screen: the scrollable cards, the verification dialog
// and the dialog shown once the account has been deleted.
@Composable
fun ProfileAccountDeleteScreenBody(
    session: AuthSession?,
    deleting: Boolean,
    errorMessage: String,
    challenge: String,
    input: String,
    service: ProfileService,
    dialogOpen: Boolean,
    deletedDialogOpen: Boolean,
    onDeletingChange: (Boolean) -> Unit,
    onErrorMessageChange: (String) -> Unit,
    onInputChange: (String) -> Unit,
    onDialogOpenChange: (Boolean) -> Unit,
    onDeletedDialogOpenChange: (Boolean) -> Unit,
    onOpenVerificationDialog: () -> Unit,
    onExit: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The scope belongs to this composition. If the screen leaves the composition while a deletion
    // is running, the launched block is cancelled and its result callbacks never run.
    val scope = rememberCoroutineScope()
    LazyColumn(
        modifier = modifier,
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // With no session, only an informational card is shown and no delete action exists. The
        // dialog below can still be open, which is why confirm checks the session again.
        if (session == null) {
            item {
                ProfileCard(
                    modifier = Modifier
                        .widthIn(max = 640.dp)
                        .fillMaxWidth()
                ) {
                    Text(AppStrings.get(R.string.shell_a38cbd263f81), color = AppColors.primaryText)
                    Text(AppStrings.get(R.string.shell_61414f64d8ae), color = ProfileMutedText)
                }
            }
        } else {
            // When signed in, the page has three cards in a fixed order: the warning, the account
            // being deleted, and the actions.
            item {
                ProfileAccountDeleteWarningCard(
                    modifier = Modifier
                        .widthIn(max = 640.dp)
                        .fillMaxWidth()
                )
            }
            item {
                ProfileCard(
                    modifier = Modifier
                        .widthIn(max = 640.dp)
                        .fillMaxWidth()
                ) {
                    Text(
                        AppStrings.get(R.string.shell_1871eb559468),
                        color = AppColors.primaryText,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleMedium
                    )
                    // The card shows the display name, plus an identifier built from openid by
                    // profileAccountDeleteIdentifier. The raw openid is not displayed directly.
                    Text(session.displayName, color = AppColors.primaryText, style = MaterialTheme.typography.bodyLarge)
                    Text(
                        profileAccountDeleteIdentifier(session.openid),
                        color = ProfileMutedText,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            item {
                ProfileCard(
                    modifier = Modifier
                        .widthIn(max = 640.dp)
                        .fillMaxWidth()
                ) {
                    // Delete only asks the caller to open the verification dialog, while cancel
                    // leaves the screen at once. Both are disabled while deleting is true.
                    ProfileAccountDeleteActions(
                        deleting = deleting,
                        onDeleteClick = { onOpenVerificationDialog() },
                        onCancelClick = onExit
                    )
                    // isNotBlank hides both empty and whitespace-only messages. The same
                    // errorMessage is also shown inside the verification dialog while it is open.
                    if (errorMessage.isNotBlank()) {
                        Text(errorMessage, color = AppColors.red, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
    }

    // The dialog is composed after the list, so it opens as a separate window above it while the
    // list stays in place underneath.
    if (dialogOpen) {
        ProfileAccountDeleteVerificationDialog(
            challenge = challenge,
            input = input,
            deleting = deleting,
            errorMessage = errorMessage,
            onInputChanged = onInputChange,
            onDismiss = { onDialogOpenChange(false) },
            onConfirm = {
                val activeSession = session
                if (activeSession == null) {
                    // Returning here leaves deleting false and the dialog open, so this message
                    // appears inside the dialog next to the input.
                    onErrorMessageChange(AppStrings.get(R.string.shell_6f4c2d655cfa))
                    return@ProfileAccountDeleteVerificationDialog
                }
                // The typed code must equal the shown challenge before anything is sent.
                if (input != challenge) {
                    // The comparison is exact, with no trimming or case folding. For example, a
                    // challenge of "AB12" rejects "ab12" and "AB12 ". The dialog stays open with
                    // deleting still false.
                    onErrorMessageChange(AppStrings.get(R.string.profile_account_delete_code_mismatch))
                    return@ProfileAccountDeleteVerificationDialog
                }
                onDeletingChange(true)
                onErrorMessageChange("")
                scope.launch {
                    // runCatching turns a thrown exception into a failure result instead of
                    // letting it escape the coroutine. Success means only that no exception was
                    // thrown, and the returned value is ignored.
                    val response = runCatching { service.deleteAccount(activeSession) }
                    if (response.isSuccess) {
                        // On success deleting stays true, so the list's buttons remain disabled
                        // behind the deleted dialog. The verification dialog closes before the
                        // deleted dialog opens.
                        onDialogOpenChange(false)
                        onDeletedDialogOpenChange(true)
                    } else {
                        // deleting is reset so the buttons enable again. The message is also shown
                        // below the delete actions, so it stays visible after this branch closes the dialog.
                        onDeletingChange(false)
                        // An exception with a null message gives an empty string, which both
                        // isNotBlank checks hide. In that case the failure closes the dialog and
                        // re-enables the buttons without showing any text.
                        onErrorMessageChange(response.exceptionOrNull()?.message.orEmpty())
                        onDialogOpenChange(false)
                    }
                }
            }
        )
    }

    // The empty onDismissRequest ignores back presses and outside taps. The confirm button is the
    // only way out, and it always ends in onExit.
    if (deletedDialogOpen) {
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {
                TextButton(
                    onClick = {
                        onDeletedDialogOpenChange(false)
                        onExit()
                    }
                ) {
                    // The flag is cleared before onExit, so the dialog is closed even if the
                    // caller keeps this screen composed.
                    Text(AppStrings.get(R.string.shell_28c8764975fa))
                }
            }
        )
    }
}

/**
 * Draws a full-width red delete button and a cancel text button straight into the caller's column,
 * so their spacing comes from that column. Both are disabled while deleting; the disabled delete
 * button keeps white text on red at 55% alpha, so it still reads as the delete action.
 */
@Composable
private fun ProfileAccountDeleteActions(
    deleting: Boolean,
    onDeleteClick: () -> Unit,
    onCancelClick: () -> Unit
) {
    Button(
        onClick = onDeleteClick,
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp),
        enabled = !deleting,
        shape = RoundedCornerShape(30.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = profileAccountDeleteRed,
            contentColor = Color.White,
            disabledContainerColor = profileAccountDeleteRed.copy(alpha = 0.55f),
            disabledContentColor = Color.White
        )
    ) {
        Text(AppStrings.get(R.string.shell_f87298ae4519))
    }

    TextButton(
        onClick = onCancelClick,
        modifier = Modifier.fillMaxWidth(),
        enabled = !deleting
    ) {
        Text(AppStrings.get(R.string.shell_7aeed152fdd2))
    }
}

/**
 * Draws a surface with a thin red border at 22% alpha and no elevation, holding a red headline and
 * two muted lines of explanation.
 */
@Composable
fun ProfileAccountDeleteWarningCard(modifier: Modifier = Modifier) {
    Surface(
        modifier = modifier,
        shape = ProfileCardShape,
        color = profileAccountDeleteSurface,
        shadowElevation = 0.dp,
        tonalElevation = 0.dp,
        border = BorderStroke(1.dp, profileAccountDeleteRed.copy(alpha = 0.22f))
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 18.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The warning symbol is added in code, so the string resource holds only the wording.
            Text(
                text = "⚠ " + AppStrings.get(R.string.shell_7868bf3c97a6),
                style = MaterialTheme.typography.bodyLarge,
                color = profileAccountDeleteRed
            )
            Text(
                text = AppStrings.get(R.string.shell_81c097ad9e93),
                color = ProfileMutedText,
                style = MaterialTheme.typography.bodySmall
            )
            Text(
                text = AppStrings.get(R.string.shell_63d4c6b19887),
                color = ProfileMutedText,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/**
 * Shows the challenge and a field for typing it, with cancel and confirm buttons. While deleting
 * is true, every way of dismissing is blocked and both buttons are disabled. Outside taps never
 * dismiss, and usePlatformDefaultWidth false lets the surface size itself instead of taking the
 * platform dialog width.
 */
@Composable
internal fun ProfileAccountDeleteVerificationDialog(
    challenge: String,
    input: String,
    deleting: Boolean,
    errorMessage: String,
    onInputChanged: (String) -> Unit,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    // The guard blocks any dismiss request during deletion. dismissOnBackPress separately turns
    // off the back press at that time.
    Dialog(
        onDismissRequest = {
            if (!deleting) onDismiss()
        },
        properties = DialogProperties(
            dismissOnBackPress = !deleting,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {
        Surface(
            shape = ProfileCardShape,
            color = ProfileCardContainer,
            shadowElevation = 0.dp,
            tonalElevation = 0.dp
        ) {
            Column(
                modifier = Modifier.padding(horizontal = 18.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(AppStrings.get(R.string.shell_1871eb559468), color = AppColors.primaryText, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                    Text(AppStrings.get(R.string.shell_2bb71a2f69db), color = AppColors.accent)
                }
                // The challenge is passed as a format argument to the resource. The monospace font
                // makes similar-looking characters easier to tell apart.
                Text(AppStrings.get(R.string.shell_98eb8f0cd809, challenge), color = ProfileMutedText, fontFamily = FontFamily.Monospace)
                // The field is controlled: it shows only the caller's input, so typing appears
                // only if the caller stores the value sent through onInputChanged.
                OutlinedTextField(
                    value = input,
                    onValueChange = onInputChanged,
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    label = { Text(AppStrings.get(R.string.shell_2575f2bcecf0)) },
                    placeholder = { Text(AppStrings.get(R.string.shell_98d69d734888)) },
                    shape = RoundedCornerShape(28.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedBorderColor = profileAccountDeleteRed.copy(alpha = 0.5f),
                        unfocusedBorderColor = ProfileDividerColor,
                        cursorColor = profileAccountDeleteRed,
                    )
                )
                if (errorMessage.isNotBlank()) {
                    Text(errorMessage, color = AppColors.red, style = MaterialTheme.typography.bodySmall)
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End
                ) {
                    // Cancel calls onDismiss directly, which the screen body turns into closing
                    // the dialog. It skips the deleting guard, but the button is already disabled
                    // while deleting.
                    TextButton(onClick = onDismiss, enabled = !deleting) {
                        Text(AppStrings.get(R.string.shell_7aeed152fdd2))
                    }
                    Spacer(modifier = Modifier.width(8.dp))
                    Button(
                        onClick = onConfirm,
                        enabled = !deleting,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = profileAccountDeleteRed,
                            contentColor = Color.White
                        )
                    ) {
                        // While the request runs, the confirm label switches to a progress text
                        // and the button is disabled, so a second tap cannot launch a second
                        // deletion.
                        Text(if (deleting) AppStrings.get(R.string.shell_7cc5804dde41) else AppStrings.get(R.string.shell_20dbef303cdd))
                    }
                }
            }
        }
    }
}
