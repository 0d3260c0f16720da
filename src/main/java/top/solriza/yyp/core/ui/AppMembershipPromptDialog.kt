/*
 * Shows a Material 3 alert dialog that invites the user to open membership for a feature, with
 * every text drawn from AppStrings unless the caller overrides it.
 */
package top.solriza.yyp.core.ui

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

fun defaultMembershipPromptMessage(feature: String): String {
    // Trimming before ifBlank makes a whitespace-only name such as "  " fall back to the localized
    // default too.
    val normalizedFeature = feature.trim().ifBlank { AppStrings.get(R.string.shell_f4fad84ec2ae) }
    return AppStrings.get(R.string.shell_8350f9369d40, normalizedFeature)
}

/**
 * The message default is derived from feature. Tapping outside and the dismiss button both call
 * onDismiss.
 */
@Composable
fun AppMembershipPromptDialog(
    feature: String,
    message: String = defaultMembershipPromptMessage(feature),
    title: String = AppStrings.get(R.string.shell_ca713959db1b),
    confirmText: String = AppStrings.get(R.string.shell_c1ab0d1c52cf),
    dismissText: String = AppStrings.get(R.string.shell_4d0b4688c787),
    onDismiss: () -> Unit,
    onOpenMembership: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onOpenMembership) {
                Text(confirmText)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(dismissText)
            }
        },
        title = { Text(title) },
        text = { Text(message) }
    )
}
