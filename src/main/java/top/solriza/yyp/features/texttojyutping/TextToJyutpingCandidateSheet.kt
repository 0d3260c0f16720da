/*
 * Builds a modal bottom sheet where the user picks or overrides the Jyutping reading of one token
 * from the text-to-Jyutping feature. CandidateSheet holds the per-token state: the active tab, the
 * edit text and the custom pin. It passes values and callbacks down to stateless pieces that draw
 * the tabs, the candidate rows, the custom-pin field and the word edit panel. Every user choice
 * leaves the sheet through onSelect, onPlayPin, onUpdateWord or onDismiss, so the caller owns all
 * real changes and playback. CandidateDialog reuses the same sheet with playback switched off.
 */
package top.solriza.yyp.features.texttojyutping

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.util.Locale

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ruby.RubyJyutpingParser
import top.solriza.yyp.core.ui.YypAdaptiveSheetContent
import top.solriza.yyp.core.ui.yypScaledText

/**
 * A 999.dp corner radius is larger than half the height of any shape it is used on here, so
 * buttons and the tab indicator get fully rounded, pill-like ends.
 */
private val candidateActionShape = RoundedCornerShape(999.dp)

private val candidatePageBackground: Color
    @Composable get() = TextToJyutpingColors.pageBackground

/**
 * Passes an empty playingPin and a no-op onPlayPin, so play buttons do nothing and no row or
 * custom pin is ever drawn as playing.
 */
@Composable
fun CandidateDialog(
    token: TextToJyutpingToken,
    onDismiss: () -> Unit,
    onSelect: (String) -> Unit,
    onUpdateWord: (String) -> Unit = {},
) {
    CandidateSheet(
        token = token,
        playingPin = "",
        onDismiss = onDismiss,
        onSelect = onSelect,
        onPlayPin = {},
        onUpdateWord = onUpdateWord,
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CandidateSheet(
    token: TextToJyutpingToken,
    playingPin: String,
    onDismiss: () -> Unit,
    onSelect: (String) -> Unit,
    onPlayPin: (String) -> Unit,
    onUpdateWord: (String) -> Unit,
) {
    // Keying remember on token.id resets the tab, edit text and custom pin when the sheet is shown
    // for a different token. A token with several candidates opens on the Pinyin tab, and any
    // other token opens on Edit.
    var activeTab by remember(token.id) {
        mutableStateOf(if (token.hasMultipleCandidates) CandidateSheetTab.Pinyin else CandidateSheetTab.Edit)
    }
    var editInput by remember(token.id) { mutableStateOf("") }
    var customPin by remember(token.id) { mutableStateOf("") }
    // Recomputed on every recomposition from customPin, so the play and select buttons follow the
    // field as the user types without any extra state.
    val normalizedCustomPin = customPin.normalizeCustomPin()
    val canUseCustomPin = normalizedCustomPin.isPlayableJyutping()

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = TextToJyutpingColors.surface,
    ) {
        // Content width is capped at 640.dp, so the sheet does not stretch across wide screens.
        YypAdaptiveSheetContent(maxWidth = 640.dp) { contentModifier ->
            Column(
                modifier = contentModifier,
            ) {
                // The Pinyin tab is offered only when the token has more than one candidate, so a
                // single-reading token shows only the Edit tab.
                CandidateSheetTabs(
                    hasPinyinTab = token.hasMultipleCandidates,
                    activeTab = activeTab,
                    onChangeTab = { activeTab = it },
                )
                // The hasMultipleCandidates check is repeated here. If the remembered tab is
                // Pinyin but the same token.id no longer has several candidates, the edit panel is
                // shown instead of an empty list.
                if (activeTab == CandidateSheetTab.Pinyin && token.hasMultipleCandidates) {
                    Column(modifier = Modifier.fillMaxWidth()) {
                        token.pins.forEach { pin ->
                            val matchesOriginal = pin == token.primaryPin
                            CandidateRow(
                                pin = pin,
                                selected = matchesOriginal,
                                playing = playingPin == pin,
                                onPlay = { onPlayPin(pin) },
                                onSelect = { onSelect(pin) },
                            )
                        }
                        CandidateCustomPinSection(
                            customPin = customPin,
                            normalizedCustomPin = normalizedCustomPin,
                            canUseCustomPin = canUseCustomPin,
                            customPinPlaying = playingPin.isNotBlank() && normalizedCustomPin == playingPin,
                            onCustomPinChange = { customPin = it.normalizeCustomPin().take(24) },
                            onPlayCustomPin = { onPlayPin(normalizedCustomPin) },
                            onSelectCustomPin = { onSelect(normalizedCustomPin) },
                        )
                    }
                } else {
                    CandidateEditPanel(
                        token = token,
                        value = editInput,
                        onValueChange = { editInput = it.take(10) },
                        onUpdate = { onUpdateWord(editInput) },
                    )
                }
                // A 6.dp strip in the page background colour separates the sheet content from the
                // full-width dismiss button below it.
                Spacer(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(6.dp)
                        .background(candidatePageBackground),
                )
                TextButton(
                    onClick = onDismiss,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                    content = `ComposableSingletons$TextToJyutpingCandidateSheetKt`.`lambda$516347287`,
                )
            }
        }
    }
}

/**
 * Renders the tab headers and a divider. Each header takes weight(1f), so two tabs split the row
 * evenly and a lone Edit tab fills the whole row.
 */
@Composable
private fun CandidateSheetTabs(
    hasPinyinTab: Boolean,
    activeTab: CandidateSheetTab,
    onChangeTab: (CandidateSheetTab) -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 18.dp)
                .padding(top = 8.dp, bottom = 0.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (hasPinyinTab) {
                CandidateTab(
                    title = AppStrings.get(R.string.learning_text_to_jyutping_candidate_sheet_9e052037),
                    selected = activeTab == CandidateSheetTab.Pinyin,
                    modifier = Modifier.weight(1f),
                    onClick = { onChangeTab(CandidateSheetTab.Pinyin) },
                )
            }
            CandidateTab(
                title = AppStrings.get(R.string.learning_text_to_jyutping_candidate_sheet_a0d590c6),
                selected = activeTab == CandidateSheetTab.Edit,
                modifier = Modifier.weight(1f),
                onClick = { onChangeTab(CandidateSheetTab.Edit) },
            )
        }
        HorizontalDivider(color = TextToJyutpingColors.divider)
    }
}

/**
 * Draws one tab header as a 56.dp tappable box. The selected state changes the text colour and
 * adds an underline bar.
 */
@Composable
private fun CandidateTab(
    title: String,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    Box(
        modifier = modifier
            .height(56.dp)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = title,
            color = if (selected) TextToJyutpingColors.primaryText else TextToJyutpingColors.tertiaryText,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
        )
        // The 38×3.dp bar is aligned to the bottom centre of the 56.dp box, so it sits on top of
        // the divider that CandidateSheetTabs draws below the row.
        if (selected) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .width(38.dp)
                    .height(3.dp)
                    .background(TextToJyutpingColors.rubyPolyphoneText, candidateActionShape),
            )
        }
    }
}

/**
 * Shows the free-text field, a warning note built from token.word and an update button. It stays
 * stateless: value comes from CandidateSheet, and both typing and the button go back through the
 * callbacks.
 */
@Composable
private fun CandidateEditPanel(
    token: TextToJyutpingToken,
    value: String,
    onValueChange: (String) -> Unit,
    onUpdate: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 15.dp)
            .padding(top = 160.dp, bottom = 18.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxWidth()
                .height(54.dp),
            textStyle = MaterialTheme.typography.bodyLarge.copy(color = TextToJyutpingColors.primaryText),
            placeholder = `ComposableSingletons$TextToJyutpingCandidateSheetKt`.`lambda$1710376618`,
            singleLine = true,
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = TextToJyutpingColors.primaryText,
                unfocusedTextColor = TextToJyutpingColors.primaryText,
                focusedContainerColor = TextToJyutpingColors.fieldSurface,
                unfocusedContainerColor = TextToJyutpingColors.fieldSurface,
                cursorColor = TextToJyutpingColors.primaryBlue,
                focusedBorderColor = TextToJyutpingColors.fieldStroke,
                unfocusedBorderColor = TextToJyutpingColors.fieldStroke,
            ),
        )
        // token.word is passed as a format argument to the string resource, so the warning names
        // the word being edited.
        Text(
            text = AppStrings.get(R.string.learning_text_to_jyutping_candidate_sheet_4500527c, token.word),
            modifier = Modifier
                .fillMaxWidth()
                .background(TextToJyutpingColors.warningSurface)
                .padding(horizontal = 8.dp, vertical = 8.dp),
            color = TextToJyutpingColors.warningText,
            style = MaterialTheme.typography.bodySmall,
        )
        Button(
            onClick = onUpdate,
            modifier = Modifier
                .fillMaxWidth()
                .height(46.dp),
            shape = candidateActionShape,
            colors = ButtonDefaults.buttonColors(containerColor = TextToJyutpingColors.primaryBlue),
            content = `ComposableSingletons$TextToJyutpingCandidateSheetKt`.`lambda$350669729`,
        )
    }
}

/**
 * Draws one candidate: a round play button on the left and a wide selectable text area on the
 * right. Playing tints both the button and the pin text blue.
 */
@Composable
private fun CandidateRow(
    pin: String,
    selected: Boolean,
    playing: Boolean,
    onPlay: () -> Unit,
    onSelect: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 58.dp)
            .padding(start = 8.dp, end = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 46.dp IconButton wraps a 38.dp circle, so the touch target is larger than the
        // visible button.
        IconButton(onClick = onPlay, modifier = Modifier.size(46.dp)) {
            Surface(
                modifier = Modifier.size(38.dp),
                shape = candidateActionShape,
                color = if (playing) TextToJyutpingColors.primaryBlue else TextToJyutpingColors.tertiaryText,
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Icon(
                        imageVector = Icons.Filled.PlayArrow,
                        contentDescription = AppStrings.get(R.string.learning_text_to_jyutping_candidate_sheet_7821dc36, pin),
                        modifier = Modifier.size(26.dp),
                        tint = Color.White,
                    )
                }
            }
        }
        TextButton(
            onClick = onSelect,
            modifier = Modifier
                .weight(1f)
                .heightIn(min = 58.dp),
            contentPadding = PaddingValues(0.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = pin,
                    modifier = Modifier.weight(1f),
                    color = if (playing) TextToJyutpingColors.primaryBlue else TextToJyutpingColors.rubyText,
                    textAlign = TextAlign.Start,
                    style = MaterialTheme.typography.headlineSmall,
                )
                if (selected) {
                    Icon(
                        imageVector = Icons.Filled.Check,
                        contentDescription = AppStrings.get(R.string.learning_text_to_jyutping_candidate_sheet_514e7c7b),
                        modifier = Modifier.size(34.dp),
                        tint = TextToJyutpingColors.confirmGreen,
                    )
                } else {
                    // The empty 34.dp spacer takes the check mark's place, so pin text has the
                    // same width on selected and unselected rows.
                    Spacer(modifier = Modifier.size(34.dp))
                }
            }
        }
    }
    // The divider is emitted after the Row and outside it. It lands in the caller's Column, so
    // every candidate row, including the last, is followed by a line.
    HorizontalDivider(color = TextToJyutpingColors.divider)
}

/**
 * Lets the user type a pin that is not in the list. Both buttons stay disabled until
 * CandidateSheet reports the normalised text as playable.
 */
@Composable
private fun CandidateCustomPinSection(
    customPin: String,
    normalizedCustomPin: String,
    canUseCustomPin: Boolean,
    customPinPlaying: Boolean,
    onCustomPinChange: (String) -> Unit,
    onPlayCustomPin: () -> Unit,
    onSelectCustomPin: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .padding(top = 14.dp, bottom = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = AppStrings.get(R.string.learning_vocabulary_editor_components_aab33b42),
            modifier = Modifier.padding(horizontal = 12.dp),
            color = TextToJyutpingColors.secondaryText,
            style = MaterialTheme.typography.bodyMedium,
        )
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            color = TextToJyutpingColors.surface,
        ) {
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 14.dp, top = 8.dp, end = 8.dp, bottom = 8.dp),
                shape = RoundedCornerShape(22.dp),
                color = TextToJyutpingColors.secondarySurface,
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 14.dp, end = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    BasicTextField(
                        value = customPin,
                        onValueChange = onCustomPinChange,
                        modifier = Modifier.weight(1f),
                        textStyle = MaterialTheme.typography.bodyLarge.copy(
                            color = TextToJyutpingColors.primaryText,
                            fontSize = yypScaledText(17.sp),
                            fontFamily = FontFamily.Monospace,
                        ),
                        keyboardOptions = KeyboardOptions(
                            capitalization = KeyboardCapitalization.None,
                            autoCorrectEnabled = false,
                            keyboardType = KeyboardType.Ascii,
                            imeAction = ImeAction.Done,
                        ),
                        singleLine = true,
                        decorationBox = { innerTextField ->
                            Box(modifier = Modifier.heightIn(min = 44.dp), contentAlignment = Alignment.CenterStart) {
                                // The placeholder shows only while the field is blank.
                                // innerTextField is still drawn after it, so the cursor and typed
                                // text appear over the same spot.
                                if (customPin.isBlank()) {
                                    Text(
                                        text = AppStrings.get(R.string.learning_vocabulary_editor_components_8778399e),
                                        color = TextToJyutpingColors.tertiaryText,
                                        fontSize = yypScaledText(17.sp),
                                        fontFamily = FontFamily.Monospace,
                                    )
                                }
                                innerTextField()
                            }
                        },
                    )
                    IconButton(onClick = onPlayCustomPin, enabled = canUseCustomPin) {
                        Icon(
                            imageVector = if (customPinPlaying) Icons.Filled.Stop else Icons.Filled.PlayArrow,
                            contentDescription = AppStrings.get(R.string.learning_vocabulary_editor_components_2f7501f3),
                            tint = if (canUseCustomPin) TextToJyutpingColors.primaryBlue else TextToJyutpingColors.tertiaryText,
                        )
                    }
                    IconButton(onClick = onSelectCustomPin, enabled = canUseCustomPin) {
                        Icon(
                            imageVector = Icons.Filled.Check,
                            contentDescription = AppStrings.get(R.string.learning_vocabulary_editor_components_4cf544d4),
                            tint = if (canUseCustomPin) TextToJyutpingColors.confirmGreen else TextToJyutpingColors.tertiaryText,
                        )
                    }
                }
            }
        }
        // The hint appears only for non-blank text that fails the playable check, so an empty
        // field shows no error.
        if (customPin.isNotBlank() && !canUseCustomPin) {
            Text(
                text = AppStrings.get(R.string.learning_vocabulary_editor_components_9c538912),
                modifier = Modifier.padding(horizontal = 12.dp),
                color = TextToJyutpingColors.secondaryText,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Locale.ROOT keeps lowercasing independent of the device language. For example, a Turkish locale
 * would otherwise turn "I" into a dotless ı.
 */
private fun String.normalizeCustomPin(): String {
    return trim().lowercase(Locale.ROOT)
}

// A pin is playable only when it parses and carries a tone from 1 to 6.
private fun String.isPlayableJyutping(): Boolean {
    // A null parse result, a non-numeric tone or a tone outside 1..6 all make this false. For
    // example, tone text "6" becomes 6 and passes, while "0", "7" or "" fail.
    return RubyJyutpingParser.parseToken(this)?.tone?.toIntOrNull() in 1..6
}
