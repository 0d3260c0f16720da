/*
 * Compose pieces for a playback screen: a player bar with two text lines, a settings button and a
 * play/stop toggle, plus a settings sheet, an error dialog and a prompt dialog.
 * CratResponsivePlayerBar decides the bar's layout. On compact widths the bar is docked edge to
 * edge. On wider screens it floats as a bordered pill above the navigation bar. The settings sheet
 * holds no settings state of its own: each edit builds a copy of the passed settings and hands it
 * to onSettingsChange. Its only local state is the flag that shows CratVipPromptDialog, whose
 * confirm path ends in onBlockedFeature.
 */
package top.solriza.yyp.features.crat

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.YypAdaptiveBox
import top.solriza.yyp.core.ui.bottomDockContentPadding
import top.solriza.yyp.core.ui.yypReadableWidth
import top.solriza.yyp.features.common.settings.YypSettingsDivider
import top.solriza.yyp.features.common.settings.YypSettingsSection
import top.solriza.yyp.features.common.settings.YypSettingsSheet
import top.solriza.yyp.features.common.settings.YypSettingsStepperRow
import top.solriza.yyp.features.common.settings.YypSettingsSwitchRow

/**
 * Stateless bar: isPlaying only picks the toggle's icon and label, and both clicks are forwarded
 * unchanged. The floating flag switches every styling choice together: pill shape, 12dp shadow, a
 * 1dp border and fixed padding when true; extraSmall shape, no shadow, no border and the shared
 * dock padding when false.
 */
@Composable
fun CratPlayerBar(
    summaryText: String,
    subtitle: String,
    isPlaying: Boolean,
    modifier: Modifier = Modifier,
    floating: Boolean = false,
    onSettings: () -> Unit,
    onToggle: () -> Unit,
) {
    // The surface is 97% opaque, so content under a floating bar shows through faintly.
    Surface(
        modifier = modifier.fillMaxWidth(),
        color = cratSurface.copy(alpha = 0.97f),
        tonalElevation = 6.dp,
        shadowElevation = if (floating) 12.dp else 0.dp,
        shape = if (floating) RoundedCornerShape(999.dp) else MaterialTheme.shapes.extraSmall,
        border = if (floating) {
            BorderStroke(1.dp, cratFloatingBorder)
        } else {
            null
        },
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    if (floating) {
                        PaddingValues(horizontal = 18.dp, vertical = 12.dp)
                    } else {
                        // The docked layout takes its padding from the shared dock helper rather
                        // than the fixed floating values.
                        bottomDockContentPadding(16.dp, 10.dp, 10.dp)
                    },
                ),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Weight 1 gives the text column all width the buttons leave. Each line is capped
                // at one line so long text cannot make the bar taller.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    Text(
                        text = summaryText,
                        color = cratBrandText,
                        maxLines = 1,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Text(
                        text = subtitle,
                        color = cratMutedText,
                        maxLines = 1,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // Fixed button sizes (92x44dp and 128x44dp) apply only when floating. Docked
                // buttons size to their content.
                Button(
                    modifier = if (floating) Modifier.width(92.dp).height(44.dp) else Modifier,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = cratPrimaryWash,
                        contentColor = cratPrimaryBlue,
                    ),
                    contentPadding = PaddingValues(horizontal = 14.dp),
                    onClick = onSettings,
                ) {
                    cratLearningTuneButton()
                }
                Button(
                    modifier = if (floating) Modifier.width(128.dp).height(44.dp) else Modifier,
                    contentPadding = PaddingValues(horizontal = 14.dp),
                    onClick = onToggle,
                ) {
                    // The icon has no content description because the text beside it already
                    // labels the button.
                    Icon(
                        imageVector = if (isPlaying) Icons.Filled.Stop else Icons.Filled.PlayArrow,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                    )
                    Text(
                        text = if (isPlaying) {
                            AppStrings.get(R.string.learning_crat_char_learning_screen_91c9b2b1)
                        } else {
                            AppStrings.get(R.string.learning_crat_learning_components_ec6b94fc)
                        },
                    )
                }
            }

        }
    }
}

/**
 * Chooses docked or floating from adaptiveInfo.isCompactWidth. In compact mode there is no outer
 * padding and the bar fills the width. Otherwise the bar gets the page's horizontal padding on
 * both sides and a bottom gap of 16dp plus the navigation bar inset. For example, a 24dp
 * navigation bar gives 40dp. Its width is also capped by yypReadableWidth.
 */
@Composable
fun CratResponsivePlayerBar(
    summaryText: String,
    subtitle: String,
    isPlaying: Boolean,
    onSettings: () -> Unit,
    onToggle: () -> Unit,
) {
    // The inset-based bottom padding is computed on every pass but only used in the non-compact
    // branch. Compact mode relies on the docked bar's own dock padding instead.
    YypAdaptiveBox(modifier = Modifier.fillMaxWidth()) { adaptiveInfo ->
        val floatingBottomPadding = 16.dp + WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
        // BottomCenter keeps a width-capped floating bar centred horizontally and pinned to the
        // bottom of the box.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = if (adaptiveInfo.isCompactWidth) {
                        0.dp
                    } else {
                        adaptiveInfo.pageHorizontalPadding
                    },
                    top = 0.dp,
                    end = if (adaptiveInfo.isCompactWidth) {
                        0.dp
                    } else {
                        adaptiveInfo.pageHorizontalPadding
                    },
                    bottom = if (adaptiveInfo.isCompactWidth) {
                        0.dp
                    } else {
                        floatingBottomPadding
                    },
                ),
            contentAlignment = Alignment.BottomCenter,
        ) {
            // Both the modifier and floating are derived from the same isCompactWidth value, so
            // the bar's styling always matches the layout chosen here.
            CratPlayerBar(
                modifier = if (adaptiveInfo.isCompactWidth) {
                    Modifier.fillMaxWidth()
                } else {
                    // The per-size caps are 680dp for medium and 760dp for expanded and larger.
                    Modifier
                        .yypReadableWidth(
                            adaptiveInfo,
                            mediumMaxWidth = 680.dp,
                            expandedMaxWidth = 760.dp,
                            largeMaxWidth = 760.dp,
                            extraLargeMaxWidth = 760.dp,
                        ).fillMaxWidth()
                },
                floating = !adaptiveInfo.isCompactWidth,
                summaryText = summaryText,
                subtitle = subtitle,
                isPlaying = isPlaying,
                onSettings = onSettings,
                onToggle = onToggle,
            )
        }
    }
}

/**
 * Shows whenever message is non-blank. Both the OK button and an outside dismiss call onDismiss,
 * so the caller hides the dialog by passing a blank message.
 */
@Composable
fun CratPlaybackErrorDialog(message: String, onDismiss: () -> Unit) {
    // isBlank also treats whitespace-only messages as no error.
    if (message.isBlank()) return
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = onDismiss, 
                content = { Text(AppStrings.get(R.string.common_ok)) })
        },
        title = { Text(AppStrings.get(R.string.settings_tts_settings_9fc5cb11)) },
        text = { Text(message) },
    )
}

/**
 * The caller owns the settings and receives every edit through onSettingsChange. Closing the sheet
 * calls onSave and then onDismiss, so the latest settings are saved before the sheet goes away.
 * The sheet is allowed 520dp of height when the mode list is shown and 430dp otherwise.
 */
@Composable
fun CratPlaybackSettingsSheet(
    title: String,
    repeatLabel: String,
    settings: CratPlaybackSettings,
    access: CratAccessPolicy,
    ttsEnabled: Boolean,
    showPlaybackMode: Boolean,
    onSettingsChange: (CratPlaybackSettings) -> Unit,
    onBlockedFeature: () -> Unit,
    onSave: () -> Unit,
    onDismiss: () -> Unit,
) {
    // applied is what the user is actually entitled to, given access and ttsEnabled, and it is
    // what every row displays. Step limits and edits read the raw settings, so edits are built
    // from the stored values rather than the restricted ones.
    val applied = settings.applying(access, ttsEnabled)
    // rememberSaveable keeps the prompt open across configuration changes such as rotation.
    var showVipPrompt by rememberSaveable { mutableStateOf(false) }
    YypSettingsSheet(
        title = title,
        onDismiss = {
            onSave()
            onDismiss()
        },
        maxHeight = if (showPlaybackMode) 520.dp else 430.dp,
    ) {
        YypSettingsSection {
            // Repeat count steps by 1 within 1 to 10. At 10 the increase button is disabled; at 1
            // the decrease button is. The result goes through normalized() before it is handed
            // off. Without canCustomizeRepeat the row is locked, shows the badge, and clicks open
            // the VIP prompt.
            YypSettingsStepperRow(
                title = repeatLabel,
                valueText = AppStrings.get(R.string.learning_crat_learning_components_5da06757, applied.repeatCount),
                canDecrease = settings.repeatCount > 1,
                canIncrease = settings.repeatCount < 10,
                onDecrease = { onSettingsChange(settings.copy(repeatCount = settings.repeatCount - 1).normalized()) },
                onIncrease = { onSettingsChange(settings.copy(repeatCount = settings.repeatCount + 1).normalized()) },
                badge = if (access.canCustomizeRepeat) "" else AppStrings.get(R.string.learning_crat_learning_components_1ecd7f26),
                locked = !access.canCustomizeRepeat,
                onLockedClick = { showVipPrompt = true },
            )
            YypSettingsDivider()
            // Pause steps by 0.5 seconds within 0 to 5. For example, 4.5 + 0.5 = 5.0, after which
            // increase is disabled. Multiples of 0.5 are exact in binary floats, so the 0f and 5f
            // bound checks compare exactly.
            YypSettingsStepperRow(
                title = AppStrings.get(R.string.learning_crat_learning_components_1bb2c36f),
                valueText = AppStrings.get(R.string.learning_crat_learning_components_33f200b3, applied.pauseSeconds),
                canDecrease = settings.pauseSeconds > 0f,
                canIncrease = settings.pauseSeconds < 5f,
                onDecrease = { onSettingsChange(settings.copy(pauseSeconds = settings.pauseSeconds - 0.5f).normalized()) },
                onIncrease = { onSettingsChange(settings.copy(pauseSeconds = settings.pauseSeconds + 0.5f).normalized()) },
                badge = if (access.canCustomizePause) "" else AppStrings.get(R.string.learning_crat_learning_components_1ecd7f26),
                locked = !access.canCustomizePause,
                onLockedClick = { showVipPrompt = true },
            )
            YypSettingsDivider()
            // The pinyin switch has no lock. Its new value is copied in directly, without
            // normalized().
            YypSettingsSwitchRow(
                title = AppStrings.get(R.string.learning_crat_learning_components_e2b78cb8),
                checked = applied.showPinyin,
                onCheckedChange = { onSettingsChange(settings.copy(showPinyin = it)) },
            )
            YypSettingsDivider()
            // Auto-scroll is gated on isVip alone, not on a finer-grained access flag.
            YypSettingsSwitchRow(
                title = AppStrings.get(R.string.learning_crat_learning_components_1611049c),
                checked = applied.autoScrollPlayingRow,
                onCheckedChange = { onSettingsChange(settings.copy(autoScrollPlayingRow = it)) },
                badge = if (access.isVip) "" else AppStrings.get(R.string.learning_crat_learning_components_1ecd7f26),
                locked = !access.isVip,
                onLockedClick = { showVipPrompt = true },
            )
            // The mode list appears only when the caller asks for it, which is also what raises
            // maxHeight.
            if (showPlaybackMode) {
                YypSettingsDivider()
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .selectableGroup()
                        .padding(vertical = 6.dp),
                ) {
                    // One row per enum entry, in declaration order, inside a selectableGroup so
                    // accessibility services treat the rows as one radio group.
                    for (mode in CratPlaybackMode.entries) {
                        // enabled reads as Tokens OR (isVip AND ttsEnabled), because && binds
                        // tighter than ||. It only changes the text colour; the row still receives
                        // clicks, and onClick decides what happens.
                        PlaybackModeRow(
                            mode = mode,
                            selected = applied.playbackMode == mode,
                            enabled = mode == CratPlaybackMode.Tokens || access.isVip && ttsEnabled,
                            onClick = {
                                // TTS playback needs VIP access and TTS enabled; otherwise show the prompt.
                                when {
                                    mode == CratPlaybackMode.Tts && !access.isVip -> showVipPrompt = true
                                    // This case is reached only by a VIP user with TTS turned off,
                                    // who gets the same prompt.
                                    mode == CratPlaybackMode.Tts && !ttsEnabled -> showVipPrompt = true
                                    else -> onSettingsChange(settings.copy(playbackMode = mode))
                                }
                            },
                        )
                    }
                }
            }
            // The hint is keyed to the applied value, so it appears whenever pinyin is effectively
            // hidden.
            if (!applied.showPinyin) {
                Text(
                    text = AppStrings.get(R.string.learning_crat_learning_components_d21899ab),
                    color = cratMutedText,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 10.dp),
                )
            }
        }
    }
    // The dialog sits beside the sheet, not inside its content. Confirm clears the flag first, so
    // the prompt is gone before onBlockedFeature runs.
    CratVipPromptDialog(
        visible = showVipPrompt,
        onDismiss = { showVipPrompt = false },
        onConfirm = {
            showVipPrompt = false
            onBlockedFeature()
        },
    )
}

/**
 * Renders nothing when visible is false. Cancel and outside dismiss call onDismiss, and confirm
 * calls onConfirm. Neither button hides the dialog itself; the caller does that by passing visible
 * = false.
 */
@Composable
fun CratVipPromptDialog(
    visible: Boolean,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    if (!visible) return
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onConfirm, content = { Text(AppStrings.get(R.string.dialog_confirm)) }) },
        dismissButton = { TextButton(onClick = onDismiss, content = { Text(AppStrings.get(R.string.common_cancel))}) },
        title = { Text(AppStrings.get(R.string.dialog_show_hint_7a44d6cd)) },
        text = {
            Text(AppStrings.get(R.string.learning_crat_learning_components_2050221429))
        },
    )
}

/**
 * A radio-style row. The selectable stays enabled even when enabled is false, so clicks on
 * unavailable modes still reach onClick, where the sheet shows the VIP prompt. enabled only dims
 * the label, and a check icon marks the selected mode.
 */
@Composable
private fun PlaybackModeRow(
    mode: CratPlaybackMode,
    selected: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .selectable(
                selected = selected,
                enabled = true,
                role = Role.RadioButton,
                onClick = onClick,
            )
            .padding(horizontal = 18.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = mode.label,
            modifier = Modifier.weight(1f),
            color = if (enabled) cratPrimaryText else cratMutedText,
        )
        if (selected) {
            Icon(
                imageVector = Icons.Filled.Check,
                contentDescription = AppStrings.get(R.string.learning_crat_char_learning_screen_743aaf95),
                tint = cratPrimaryBlue,
            )
        }
    }
}

/**
 * For use inside a Row, such as a button's content. weight(1f, fill = false) lets the inner row
 * shrink when siblings such as icons need space, but it never stretches beyond its content, and
 * the content stays centred.
 */
@Composable
fun RowScope.CratCompactButtonText(content: @Composable RowScope.() -> Unit) {
    Row(
        modifier = Modifier.weight(1f, fill = false),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        content()
    }
}
