/*
 * Shows a modal bottom sheet where the user picks an export format and a target device and starts
 * an export; once the caller passes an exported payload, the same sheet switches to a result view
 * for opening the file or closing. The chosen format and device ids live in saveable state here,
 * and only those ids leave through onStartExport, while the caller supplies the exporting flag,
 * payload and error message. ExportSheet builds the option lists, ExportOptionSection works out
 * which rows are locked from the VIP flag and stacks them with dividers, and ExportOptionRow sends
 * each tap either to selection or to the locked path. A tap on a locked row sets lockedOption,
 * which draws the membership prompt dialog above the sheet.
 */
package top.solriza.yyp.features.texttojyutping

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppMembershipPromptDialog
import top.solriza.yyp.core.ui.YypAdaptiveSheetContent
import top.solriza.yyp.features.learningbasics.LearningLanguageEffect

/**
 * Renders either the option picker or the finished-export view, chosen by whether exportedPayload
 * is null. A null result still shows the picker, but every VIP-gated row appears locked, no quota
 * line is shown and the export button stays disabled.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExportSheet(
    result: TextToJyutpingResult?,
    exporting: Boolean,
    exportedPayload: TextToJyutpingExportPayload?,
    message: String,
    onDismiss: () -> Unit,
    onOpenMembership: () -> Unit,
    onOpenExportedFile: (TextToJyutpingExportPayload) -> Unit,
    onStartExport: (String, String) -> Unit,
) {
    // Holds "png" or "pdf", matching the ids of formatOptions, and rememberSaveable keeps it
    // across recreation, so a reopened sheet keeps the last choice.
    var exportFormat by rememberSaveable { mutableStateOf("png") }
    // Holds "phone" or "desktop", matching the ids of deviceOptions.
    var exportDevice by rememberSaveable { mutableStateOf("phone") }
    // Plain remember rather than rememberSaveable, so a prompt that is open does not come back
    // after recreation. A non-null value is what makes the membership dialog appear.
    var lockedOption by remember { mutableStateOf<ExportOptionRowData?>(null) }
    // The block passed here clears any pending locked option, which closes the membership dialog.
    LearningLanguageEffect {
        lockedOption = null
    }
    val accessPolicy = result?.accessPolicy
    // The dialog uses the option's feature string as both its feature and its title and formats it
    // into the message. Choosing membership clears the prompt, closes this sheet through
    // onDismiss, and only then calls onOpenMembership.
    lockedOption?.let { option ->
        AppMembershipPromptDialog(
            feature = option.feature,
            title = option.feature,
            message = AppStrings.get(R.string.learning_text_to_jyutping_export_sheet_30d4bac9, option.feature),
            onDismiss = { lockedOption = null },
            onOpenMembership = {
                lockedOption = null
                onDismiss()
                onOpenMembership()
            }
        )
    }
    // skipPartiallyExpanded set to true means the sheet has no half-open stop and opens at full
    // height.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = TextToJyutpingPageBackground
    ) {
        // The modifier handed to this lambda carries the width limit and is applied to the column
        // before its own padding.
        YypAdaptiveSheetContent(maxWidth = 640.dp) { sheetWidthModifier ->
            Column(
                modifier = sheetWidthModifier
                    .padding(horizontal = 18.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The heading string switches as soon as an exported payload is present, so the
                // same sheet shows a picker title before the export and a result title after it.
                Text(
                    AppStrings.get(if (exportedPayload == null) R.string.learning_text_to_jyutping_export_sheet_7aaa2f87 else R.string.learning_text_to_jyutping_export_sheet_c893536c),
                    modifier = Modifier.fillMaxWidth(),
                    color = TextToJyutpingColors.primaryText,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleMedium
                )
                // Option lists are rebuilt on each recomposition, and each row's selected flag is
                // computed from the current state, so the check mark follows exportFormat and
                // exportDevice.
                if (exportedPayload == null) {
                    val formatOptions = listOf(
                        ExportOptionRowData(
                            id = "png",
                            title = AppStrings.get(R.string.learning_text_to_jyutping_export_sheet_0e4ee0e0),
                            desc = AppStrings.get(R.string.learning_text_to_jyutping_export_sheet_b53fa858),
                            selected = exportFormat == "png",
                            requiresVip = false,
                            feature = AppStrings.get(R.string.learning_text_to_jyutping_export_sheet_0e4ee0e0)
                        ),
                        ExportOptionRowData(
                            id = "pdf",
                            title = AppStrings.get(R.string.learning_text_to_jyutping_export_sheet_702695b0),
                            desc = AppStrings.get(R.string.learning_text_to_jyutping_export_sheet_6d896865),
                            selected = exportFormat == "pdf",
                            requiresVip = true,
                            feature = AppStrings.get(R.string.learning_text_to_jyutping_export_sheet_7c16185f)
                        )
                    )
                    // A null result or a null access policy counts as not VIP, so PDF is then
                    // shown locked.
                    val formatIsVip = accessPolicy?.isVip == true
                    ExportOptionSection(
                        title = AppStrings.get(R.string.learning_text_to_jyutping_export_sheet_4a8d7522),
                        options = formatOptions,
                        isVip = formatIsVip,
                        onSelect = { exportFormat = it.id },
                        onLockedClick = { lockedOption = it }
                    )

                    // Desktop is the only device option that needs VIP; phone is always
                    // selectable.
                    val deviceOptions = listOf(
                        ExportOptionRowData(
                            id = "phone",
                            title = AppStrings.get(R.string.learning_text_to_jyutping_export_sheet_9c01ad09),
                            desc = AppStrings.get(R.string.learning_text_to_jyutping_export_sheet_78a34892),
                            selected = exportDevice == "phone",
                            requiresVip = false,
                            feature = AppStrings.get(R.string.learning_text_to_jyutping_export_sheet_952365d9)
                        ),
                        ExportOptionRowData(
                            id = "desktop",
                            title = AppStrings.get(R.string.learning_text_to_jyutping_export_sheet_ec87a4b8),
                            desc = AppStrings.get(R.string.learning_text_to_jyutping_export_sheet_124074d5),
                            selected = exportDevice == "desktop",
                            requiresVip = true,
                            feature = AppStrings.get(R.string.learning_text_to_jyutping_export_sheet_d1ae80d9)
                        )
                    )
                    // Uses the same VIP test as the format section, so both sections lock and
                    // unlock together.
                    val deviceIsVip = accessPolicy?.isVip == true
                    ExportOptionSection(
                        title = AppStrings.get(R.string.learning_text_to_jyutping_export_sheet_4e59f402),
                        options = deviceOptions,
                        isVip = deviceIsVip,
                        onSelect = { exportDevice = it.id },
                        onLockedClick = { lockedOption = it }
                    )

                    // Appears only when a result exists and its policy carries a quota; the string
                    // is formatted with limit first, then remaining.
                    result?.accessPolicy?.exportQuota?.let { quota ->
                        Text(
                            text = AppStrings.get(R.string.learning_text_to_jyutping_export_sheet_372d36df, quota.limit, quota.remaining),
                            modifier = Modifier.fillMaxWidth(),
                            color = TextToJyutpingColors.secondaryText,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    // A blank or whitespace-only message shows nothing; any other text appears in
                    // the danger colour above the button.
                    if (message.isNotBlank()) {
                        Text(
                            text = message,
                            modifier = Modifier.fillMaxWidth(),
                            color = TextToJyutpingColors.dangerText,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    // Enabled only when no export is running, a result exists and its policy
                    // allows export; the null check also lets result.accessPolicy be read without
                    // a safe call. A tap sends the current ids, for example ("pdf", "desktop").
                    Button(
                        onClick = { onStartExport(exportFormat, exportDevice) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(44.dp),
                        enabled = !exporting && result != null && result.accessPolicy.exportEnabled,
                        shape = ExportActionShape
                    ) {
                        // The label changes while exporting is true, and the button stays disabled
                        // for that whole time.
                        Text(
                            AppStrings.get(if (exporting) R.string.learning_text_to_jyutping_export_sheet_e30445a3 else R.string.learning_text_to_jyutping_export_sheet_86c599fe)
                        )
                    }
                } else {
                    // The result view shows only the payload's display filename, with no format or
                    // device details.
                    Text(
                        text = exportedPayload.displayFilename,
                        modifier = Modifier.fillMaxWidth(),
                        color = TextToJyutpingColors.secondaryText,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    // Both buttons take weight 1f, so they split the row width evenly.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Hands the whole payload back to the caller, which decides how the file
                        // is opened; the sheet stays open.
                        OutlinedButton(
                            onClick = { onOpenExportedFile(exportedPayload) },
                            modifier = Modifier.weight(1f),
                            shape = ExportActionShape
                        ) {
                            Text(AppStrings.get(R.string.learning_text_to_jyutping_export_sheet_1276715758))
                        }
                        // Closing here uses the same onDismiss as a swipe or outside tap, so the
                        // caller handles all three the same way.
                        Button(
                            onClick = onDismiss,
                            modifier = Modifier.weight(1f),
                            shape = ExportActionShape
                        ) {
                            Text(AppStrings.get(R.string.learning_text_to_jyutping_export_sheet_360182572))
                        }
                    }
                }
                // Adds extra space under the last item on top of the 12.dp column spacing.
                Spacer(Modifier.height(8.dp))
            }
        }
    }
}

/**
 * Stacks a section label above a rounded card that holds one row per option. isVip applies to
 * every row in the card.
 */
@Composable
private fun ExportOptionSection(
    title: String,
    options: List<ExportOptionRowData>,
    isVip: Boolean,
    onSelect: (ExportOptionRowData) -> Unit,
    onLockedClick: (ExportOptionRowData) -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            title,
            color = TextToJyutpingColors.primaryText,
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.bodyMedium
        )
        Surface(
            shape = RoundedCornerShape(8.dp),
            color = TextToJyutpingColors.secondarySurface
        ) {
            Column(modifier = Modifier.fillMaxWidth()) {
                // A row is locked only when it needs VIP and the user is not VIP; with isVip
                // false, png is open and pdf is locked.
                options.forEachIndexed { index, option ->
                    ExportOptionRow(
                        data = option,
                        locked = option.requiresVip && !isVip,
                        onSelect = onSelect,
                        onLockedClick = onLockedClick
                    )
                    // Dividers go only between rows, so two options get one divider and an empty
                    // list draws none.
                    if (index != options.lastIndex) {
                        HorizontalDivider(color = TextToJyutpingColors.divider)
                    }
                }
            }
        }
    }
}

/**
 * Draws one tappable option line: title, an optional badge, a one-line description, and a trailing
 * check mark or blank slot of the same width.
 */
@Composable
private fun ExportOptionRow(
    data: ExportOptionRowData,
    locked: Boolean,
    onSelect: (ExportOptionRowData) -> Unit,
    onLockedClick: (ExportOptionRowData) -> Unit
) {
    // Background comes before clickable and padding comes after it, so the whole padded area takes
    // taps and the ripple draws over the row's background.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(TextToJyutpingColors.surface)
            .clickable {
                // Taps on a locked row never call onSelect, so the selection in ExportSheet cannot
                // move to a gated option through this row.
                if (locked) {
                    onLockedClick(data)
                } else {
                    onSelect(data)
                }
            }
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(3.dp)
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A locked title uses the tertiary text colour, so it looks dimmed next to
                // available options.
                Text(
                    text = data.title,
                    color = if (locked) TextToJyutpingColors.tertiaryText else TextToJyutpingColors.primaryText,
                    fontWeight = FontWeight.SemiBold
                )
                // The badge has a 999.dp corner radius, which rounds it into a pill at any text
                // length.
                if (locked) {
                    Text(
                        AppStrings.get(R.string.learning_text_to_jyutping_export_sheet_ed6b2126),
                        modifier = Modifier
                            .background(TextToJyutpingColors.warningSurface, RoundedCornerShape(999.dp))
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                        color = TextToJyutpingColors.warningText,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
            // The description is held to one line so all rows keep the same height.
            Text(
                text = data.desc,
                color = TextToJyutpingColors.secondaryText,
                maxLines = 1,
                style = MaterialTheme.typography.bodySmall
            )
        }
        // The check mark needs both selected and unlocked, so a saved selection that is now locked
        // shows no mark.
        if (data.selected && !locked) {
            Icon(
                Icons.Filled.Check,
                contentDescription = AppStrings.get(R.string.learning_vocabulary_editor_components_25e74dce),
                modifier = Modifier.size(28.dp),
                tint = MaterialTheme.colorScheme.primary
            )
        } else {
            // This spacer has the same 28.dp width as the icon, so the text column is equally wide
            // whether or not a row shows a check.
            Spacer(Modifier.width(28.dp))
        }
    }
}

/**
 * Shared by all three action buttons; the 999.dp radius is larger than their height, which gives a
 * full pill shape.
 */
private val ExportActionShape = RoundedCornerShape(999.dp)

private val TextToJyutpingPageBackground
    @Composable get() = TextToJyutpingColors.pageBackground
