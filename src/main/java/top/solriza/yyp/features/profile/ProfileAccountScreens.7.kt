/*
 * Renders a modal confirmation dialog for deleting an account, driven entirely by what the caller
 * passes in. The typed text, the value to match, an error string and a deleting flag come in as
 * parameters, and edits and button presses go back out through the three callbacks. The dialog
 * keeps no state of its own, so the caller must feed each onInputChange value back as input for
 * the field to change. Confirming is possible only when input equals accountName exactly, and
 * while isDeleting is true every way of editing or leaving the dialog is shut off.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

// Dialog that asks the user to retype the shown value before the account can be deleted.
@Composable
fun ProfileAccountDeleteVerificationDialog(
    input: String,
    accountName: String,
    errorMessage: String,
    isDeleting: Boolean,
    onInputChange: (String) -> Unit,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    // Dismissal is gated by isDeleting in two places: onDismissRequest ignores requests while
    // deleting, and back press is switched off through DialogProperties. Clicking outside never
    // dismisses, even when idle, so a stray tap cannot throw away the typed input.
    Dialog(
        onDismissRequest = { if (!isDeleting) onDismiss() },
        properties = DialogProperties(
            dismissOnBackPress = !isDeleting,
            dismissOnClickOutside = false
        )
    ) {
        // The 24dp horizontal padding keeps the card off the window edges, and the box centres the
        // card when the window is wider than the card's width cap.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp),
            contentAlignment = Alignment.Center
        ) {
            // Because widthIn(max) comes before fillMaxWidth, the card fills the available width
            // up to 360dp. For example, a 300dp window minus 2×24dp padding gives a 252dp card,
            // while a wide window still stops at 360dp.
            Surface(
                modifier = Modifier
                    .widthIn(max = 360.dp)
                    .fillMaxWidth(),
                shape = RoundedCornerShape(22.dp),
                color = profileCardContainer
            ) {
                // spacedBy(16.dp) puts the gap only between children that are actually emitted, so
                // the spacing stays even whether or not the optional error box is shown.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 22.dp, vertical = 24.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = AppStrings.get(R.string.shell_55a50bdfe314),
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center
                    )
                    Text(
                        text = AppStrings.get(R.string.shell_b097363fc202),
                        color = profileMutedText,
                        style = MaterialTheme.typography.bodyMedium,
                        textAlign = TextAlign.Center
                    )
                    // Shows accountName as the value the user must copy. The outer box fixes this
                    // row at 50dp whatever the text size, and it clips to the same 10dp corners as
                    // the inner surface so the fill does not poke past the rounded edge.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(50.dp)
                            .clip(RoundedCornerShape(10.dp)),
                        contentAlignment = Alignment.Center
                    ) {
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(10.dp),
                            color = profileAccountDeleteSurface
                        ) {
                            Text(
                                text = accountName,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 8.dp),
                                color = profileAccountDeleteRed,
                                style = MaterialTheme.typography.headlineSmall,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                    // A mismatch counts only once something non-blank is typed, so an empty or
                    // whitespace-only field keeps the neutral border. With accountName "1234":
                    // input "12" gives true (red border), input "" gives false, and input "1234"
                    // gives false. The comparison is exact with no trimming, so "1234 " still
                    // mismatches.
                    val hasMismatch = input.isNotBlank() && input != accountName
                    // The field is controlled: value comes from input and every edit goes to
                    // onInputChange. The text shown changes only when the caller passes the new
                    // value back. The field is disabled while deleting, so the compared text
                    // cannot change while a request is running.
                    OutlinedTextField(
                        value = input,
                        onValueChange = onInputChange,
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 56.dp),
                        singleLine = true,
                        enabled = !isDeleting,
                        shape = RoundedCornerShape(10.dp),
                        textStyle = MaterialTheme.typography.titleMedium.copy(
                            fontWeight = FontWeight.SemiBold,
                            textAlign = TextAlign.Center
                        ),
                        placeholder = {
                            Text(
                                text = AppStrings.get(R.string.shell_98d69d734888),
                                style = MaterialTheme.typography.titleMedium
                            )
                        },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedContainerColor = profilePageBackground,
                            unfocusedContainerColor = profilePageBackground,
                            disabledContainerColor = profilePageBackground,
                            cursorColor = profileAccountDeleteRed,
                            focusedBorderColor = if (hasMismatch) {
                                // The mismatch tint is the delete red at 35% alpha. It is applied
                                // to both the focused and unfocused borders, so the hint shows
                                // whether or not the field has focus. The disabled border always
                                // uses the divider colour.
                                profileAccountDeleteRed.copy(alpha = 0.35f)
                            } else {
                                profileDividerColor
                            },
                            unfocusedBorderColor = if (hasMismatch) {
                                profileAccountDeleteRed.copy(alpha = 0.35f)
                            } else {
                                profileDividerColor
                            },
                            disabledBorderColor = profileDividerColor,
                            focusedPlaceholderColor = profileMutedText.copy(alpha = 0.58f),
                            unfocusedPlaceholderColor = profileMutedText.copy(alpha = 0.58f),
                            disabledPlaceholderColor = profileMutedText.copy(alpha = 0.35f)
                        )
                    )
                    // The error box appears only when the caller supplies a non-blank message.
                    // Nothing here clears errorMessage when the input changes; that is left to
                    // whoever owns the state.
                    if (errorMessage.isNotBlank()) {
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(10.dp),
                            color = profileAccountDeleteSurface,
                            border = androidx.compose.foundation.BorderStroke(
                                width = 1.dp,
                                color = profileAccountDeleteRed.copy(alpha = 0.22f)
                            )
                        ) {
                            Text(
                                text = errorMessage,
                                modifier = Modifier.padding(12.dp),
                                color = profileAccountDeleteRed,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }
                    // Both buttons take weight(1f) inside a 12dp-spaced row, so they split the
                    // remaining width equally regardless of label length.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Cancel calls onDismiss directly and is disabled while deleting, matching
                        // the guards on the dialog's own dismissal paths.
                        Button(
                            onClick = onDismiss,
                            enabled = !isDeleting,
                            modifier = Modifier
                                .weight(1f)
                                .height(42.dp),
                            shape = RoundedCornerShape(21.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = profilePageBackground,
                                contentColor = profileMutedText,
                                disabledContainerColor = profilePageBackground,
                                disabledContentColor = profileMutedText.copy(alpha = 0.5f)
                            )
                        ) {
                            Text(AppStrings.get(R.string.shell_7aeed152fdd2))
                        }
                        // Confirm is enabled only when not deleting and input equals accountName
                        // exactly. This enabled flag is the only comparison on the confirm path,
                        // since onConfirm is passed straight through with no further check.
                        Button(
                            onClick = onConfirm,
                            enabled = !isDeleting && input == accountName,
                            modifier = Modifier
                                .weight(1f)
                                .height(42.dp),
                            shape = RoundedCornerShape(21.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = profileAccountDeleteRed,
                                contentColor = Color.White,
                                disabledContainerColor = if (isDeleting && input == accountName) {
                                    // The red fill is kept while disabled only when a delete is
                                    // running with matching input, so the in-progress button still
                                    // looks active. For example, isDeleting true with input "1234"
                                    // and accountName "1234" stays red, whereas isDeleting false
                                    // with input "12" falls to ProfileAccountDeleteDisabledButton.
                                    profileAccountDeleteRed
                                } else {
                                    ProfileAccountDeleteDisabledButton
                                },
                                disabledContentColor = Color.White
                            )
                        ) {
                            // The spinner and the 8dp spacer sit in the button's content row ahead
                            // of the label. Both appear only while isDeleting, and the label
                            // switches to the in-progress string under the same condition.
                            if (isDeleting) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(16.dp),
                                    strokeWidth = 2.dp,
                                    color = Color.White
                                )
                                Spacer(modifier = Modifier.width(8.dp))
                            }
                            Text(
                                AppStrings.get(
                                    if (isDeleting) R.string.shell_8541d9d4d16f else R.string.shell_5258350f72d2
                                )
                            )
                        }
                    }
                    // The footnote is always shown under the buttons, whatever the input or
                    // deleting state, in muted small text centred to match the rest of the card.
                    Text(
                        text = AppStrings.get(R.string.shell_f5ac7e98fb15),
                        color = profileMutedText,
                        style = MaterialTheme.typography.bodySmall,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }
}
