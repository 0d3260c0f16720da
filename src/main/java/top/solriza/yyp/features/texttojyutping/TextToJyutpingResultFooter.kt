/*
 * Builds the text-to-Jyutping bottom docks: a result bar with a source hint, a status line, a
 * playback toolbar and a save button; a detail bar with a status line and the same toolbar; and a
 * dialog shown after a save. Both bars pass their flags and callbacks into one private toolbar,
 * which works out the play label and icon from the sequence flags and draws four icon-and-label
 * buttons. No state is held here: every flag arrives as a parameter and every tap calls a
 * callback, so the caller owns all state changes. All visible text is looked up through AppStrings
 * by resource id.
 */
package top.solriza.yyp.features.texttojyutping

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PauseCircle
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.StopCircle
import androidx.compose.material.icons.outlined.IosShare
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.bottomDockContentPadding

/**
 * Disabling is split three ways. While isSaving is true, the whole toolbar is disabled through its
 * enabled flag. Export also needs result.accessPolicy.exportEnabled and no export in progress. The
 * save button is enabled only when nothing is saving or exporting and savedPayload is still null,
 * so after one save it stays disabled.
 */
@Composable
fun TextToJyutpingResultBottomBar(
    modifier: Modifier = Modifier,
    result: TextToJyutpingResult,
    playbackMessage: String,
    isSaving: Boolean,
    isExporting: Boolean,
    savedPayload: TextToJyutpingSavePayload?,
    sourceEditPrompt: TextToJyutpingSourceEditPrompt,
    isSequenceActive: Boolean,
    isSequencePaused: Boolean,
    onExport: () -> Unit,
    onSave: () -> Unit,
    onEditSource: () -> Unit,
    onTogglePlayback: () -> Unit,
    onStop: () -> Unit,
    onSettings: () -> Unit
) {
    Surface(
        modifier = modifier.fillMaxWidth(),
        color = TextToJyutpingColors.surface,
        shadowElevation = 10.dp
    ) {
        // Horizontal dock padding is zero because each child adds its own horizontal padding
        // (16dp, 18dp or 22dp).
        Column(
            modifier = Modifier.padding(
                bottomDockContentPadding(
                    horizontal = 0.dp,
                    top = 5.dp,
                    bottom = 15.dp
                )
            ),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            SourceHintRow(
                prompt = sourceEditPrompt,
                onEditSource = onEditSource
            )
            // The message row is left out completely when the text is blank, so the layout
            // shrinks. A non-blank message is clipped to one line.
            if (playbackMessage.isNotBlank()) {
                Text(
                    text = playbackMessage,
                    modifier = Modifier.padding(horizontal = 18.dp),
                    color = TextToJyutpingColors.dangerText,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            TextToJyutpingPlaybackToolbar(
                isSequenceActive = isSequenceActive,
                isSequencePaused = isSequencePaused,
                exporting = isExporting,
                enabled = !isSaving,
                exportEnabled = result.accessPolicy.exportEnabled,
                onTogglePlayback = onTogglePlayback,
                onStop = onStop,
                onSettings = onSettings,
                onExport = onExport
            )
            // The horizontal padding comes after fillMaxWidth, so the button is inset 16dp from
            // each side of the dock.
            Button(
                onClick = onSave,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp)
                    .padding(horizontal = 16.dp),
                enabled = !isSaving && !isExporting && savedPayload == null,
                shape = footerActionShape,
                colors = ButtonDefaults.buttonColors(containerColor = TextToJyutpingColors.primaryBlue)
            ) {
                // The label is picked in priority order: saving, then saved, then the default. For
                // example, isSaving = true with a non-null savedPayload still shows the saving
                // label.
                Text(
                    if (isSaving) {
                        AppStrings.get(R.string.learning_text_to_jyutping_result_footer_37134d87)
                    } else if (savedPayload != null) {
                        AppStrings.get(R.string.learning_text_to_jyutping_adaptive_lists_2d2cdabf)
                    } else {
                        AppStrings.get(R.string.learning_text_to_jyutping_result_footer_33a7401e)
                    },
                    maxLines = 1
                )
            }
        }
    }
}

/**
 * This is the detail-screen variant. It has no source hint and no save button, and exportEnabled
 * is passed in directly instead of being read from a result's access policy.
 */
@Composable
fun TextToJyutpingDetailBottomBar(
    modifier: Modifier = Modifier,
    playbackMessage: String,
    saveStatus: String,
    isSequenceActive: Boolean,
    isSequencePaused: Boolean,
    isExporting: Boolean,
    exportEnabled: Boolean,
    onTogglePlayback: () -> Unit,
    onStop: () -> Unit,
    onSettings: () -> Unit,
    onExport: () -> Unit
) {
    Surface(
        modifier = modifier.fillMaxWidth(),
        color = TextToJyutpingColors.surface,
        shadowElevation = 10.dp
    ) {
        Column(
            modifier = Modifier.padding(
                bottomDockContentPadding(
                    horizontal = 0.dp,
                    top = 12.dp,
                    bottom = 18.dp
                )
            ),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // playbackMessage takes precedence over saveStatus. With playbackMessage = "" and
            // saveStatus = "X", the line shows "X". If both are blank, no text is drawn.
            val statusText = playbackMessage.ifBlank { saveStatus }
            if (statusText.isNotBlank()) {
                Text(
                    text = statusText,
                    modifier = Modifier.padding(horizontal = 18.dp),
                    color = if (playbackMessage.isNotBlank()) {
                        TextToJyutpingColors.dangerText
                    } else {
                        TextToJyutpingColors.secondaryText
                    },
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // enabled is left at its default of true, so in this bar only the export button can be
            // disabled, by exportEnabled or an export in progress.
            TextToJyutpingPlaybackToolbar(
                isSequenceActive = isSequenceActive,
                isSequencePaused = isSequencePaused,
                exporting = isExporting,
                exportEnabled = exportEnabled,
                onTogglePlayback = onTogglePlayback,
                onStop = onStop,
                onSettings = onSettings,
                onExport = onExport
            )
        }
    }
}

/**
 * isSequencePaused only matters while isSequenceActive is true. An inactive sequence uses the
 * third label whatever the pause flag says.
 */
@Composable
private fun TextToJyutpingPlaybackToolbar(
    isSequenceActive: Boolean,
    isSequencePaused: Boolean,
    exporting: Boolean,
    enabled: Boolean = true,
    exportEnabled: Boolean,
    onTogglePlayback: () -> Unit,
    onStop: () -> Unit,
    onSettings: () -> Unit,
    onExport: () -> Unit
) {
    // There are three label states: active and running, active and paused, and inactive. The icon
    // below has only two, so the paused and inactive states both show the play icon with different
    // labels.
    val playLabel = if (isSequenceActive && !isSequencePaused) {
        AppStrings.get(R.string.learning_cantonese_book_player_bar_130448bc)
    } else if (isSequenceActive && isSequencePaused) {
        AppStrings.get(R.string.learning_vocabulary_editor_screens_1fc1afc5)
    } else {
        AppStrings.get(R.string.learning_crat_char_learning_screen_21925350)
    }
    val playIcon = if (isSequenceActive && !isSequencePaused) {
        Icons.Filled.PauseCircle
    } else {
        Icons.Filled.PlayCircle
    }
    // SpaceEvenly spreads the four fixed-width buttons across the row inside the 22dp side
    // padding.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 22.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        TextToJyutpingToolbarButton(
            icon = playIcon,
            label = playLabel,
            enabled = enabled,
            onClick = onTogglePlayback
        )
        TextToJyutpingToolbarButton(
            icon = Icons.Filled.StopCircle,
            label = AppStrings.get(R.string.learning_vocabulary_batch_playback_components_a17f70a8),
            enabled = enabled,
            onClick = onStop
        )
        TextToJyutpingToolbarButton(
            icon = Icons.Outlined.Settings,
            label = AppStrings.get(R.string.learning_crat_learning_components_7debf9cb),
            enabled = enabled,
            onClick = onSettings
        )
        // Export needs all three conditions: the toolbar is enabled, export is allowed, and no
        // export is running. While exporting, both the label and the disabled state change, which
        // stops a second export from starting.
        TextToJyutpingToolbarButton(
            icon = Icons.Outlined.IosShare,
            label = if (exporting) {
                AppStrings.get(R.string.learning_text_to_jyutping_export_sheet_e30445a3)
            } else {
                AppStrings.get(R.string.learning_text_to_jyutping_result_footer_18889679)
            },
            enabled = enabled && exportEnabled && !exporting,
            onClick = onExport
        )
    }
}

/**
 * Each button is a fixed 56x54dp tap target. A disabled button cannot be clicked because clickable
 * gets enabled = false, and it is dimmed to 45% alpha instead of using a separate colour.
 */
@Composable
private fun TextToJyutpingToolbarButton(
    icon: ImageVector,
    label: String,
    enabled: Boolean,
    onClick: () -> Unit
) {
    val contentColor = TextToJyutpingColors.primaryBlue.copy(alpha = if (enabled) 1f else 0.45f)
    // Role.Button gives the whole column button semantics for accessibility, so the icon and label
    // are announced as one control.
    Column(
        modifier = Modifier
            .size(width = 56.dp, height = 54.dp)
            .clickable(
                enabled = enabled,
                role = Role.Button,
                onClick = onClick
            ),
        verticalArrangement = Arrangement.spacedBy(2.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The label is reused as the icon's content description.
        Icon(
            imageVector = icon,
            contentDescription = label,
            modifier = Modifier.size(34.dp),
            tint = contentColor
        )
        // maxLines = 1 keeps the label on one line so it fits the fixed 54dp height.
        Text(
            text = label,
            color = contentColor,
            maxLines = 1,
            style = MaterialTheme.typography.labelSmall
        )
    }
}

/**
 * Only the EditAction prompt renders a button, so with BackHint the onEditSource callback is never
 * reached from here.
 */
@Composable
private fun SourceHintRow(
    prompt: TextToJyutpingSourceEditPrompt,
    onEditSource: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 18.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            when (prompt) {
                TextToJyutpingSourceEditPrompt.BackHint -> AppStrings.get(R.string.learning_text_to_jyutping_result_footer_5a20862d)
                TextToJyutpingSourceEditPrompt.EditAction -> AppStrings.get(R.string.learning_text_to_jyutping_result_footer_e63b42ec)
            },
            color = TextToJyutpingColors.warningText,
            textAlign = TextAlign.Center,
            maxLines = 2,
            style = MaterialTheme.typography.bodySmall
        )
        // The edit button sits beside the hint text in the same centred row. That is why the hint
        // may wrap to two lines rather than push the button off screen.
        if (prompt == TextToJyutpingSourceEditPrompt.EditAction) {
            TextButton(onClick = onEditSource) {
                Text(AppStrings.get(R.string.learning_text_to_jyutping_result_footer_edit_source))
            }
        }
    }
}

/**
 * The dialog never closes itself. Each button and the dismiss request only call their callbacks,
 * so the caller must stop showing it.
 */
@Composable
fun TextToJyutpingSaveSuccessDialog(
    onDismiss: () -> Unit,
    onOpenDetail: () -> Unit,
    onOpenList: () -> Unit,
    onContinue: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(AppStrings.get(R.string.learning_text_to_jyutping_adaptive_lists_a1f47120)) },
        text = { Text(AppStrings.get(R.string.learning_text_to_jyutping_adaptive_lists_2123183d)) },
        confirmButton = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Button(
                    onClick = onOpenDetail,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(AppStrings.get(R.string.learning_text_to_jyutping_result_footer_1b6d0d87))
                }
                OutlinedButton(
                    onClick = onOpenList,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(AppStrings.get(R.string.learning_text_to_jyutping_result_footer_8787c2a5))
                }
                TextButton(
                    onClick = onContinue,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(AppStrings.get(R.string.eie_common_eb09051f))
                }
            }
        }
    )
}

/**
 * The 999dp radius is far larger than half the 40dp button height; the corner size is capped at
 * half the shorter side, which gives the save button fully rounded ends.
 */
private val footerActionShape = RoundedCornerShape(999.dp)
