/*
 * Supplies the shared pieces of the vocabulary add screens: a titled card, a borderless text
 * field, the editor for one pending entry and the bottom sheet that picks one character's pin.
 * VocabularyEditDraftEditor lays out an entry's segments as chips. It reports taps only by segment
 * index through onEditPin, so the caller decides which segment's sheet to open.
 * VocabularyPinPickerSheet lists the segment's known pins and offers a free-text field. It keeps
 * only the typed-pin state and hands each selection and play request back through onSelect and
 * onPlayPin. Playing state arrives as a string key built by the caller, so no component here holds
 * playback of its own.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.yypScaledText

internal val vocabularyEditorBackground: Color
    @Composable get() = VocabularyColors.pageBackground

/** A titled card of the editor screens, with a hint under the title. */
@Composable
internal fun EditorCard(
    title: String,
    hint: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = VocabularyColors.surface),
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(title, color = VocabularyColors.primaryText, fontSize = yypScaledText(17.sp), fontWeight = FontWeight.SemiBold)
            // A blank hint adds no Text at all, so it takes no extra 10dp spacedBy gap. The add
            // screen relies on this when it passes "" for each entry's card.
            if (hint.isNotBlank()) {
                Text(hint, color = VocabularyColors.secondaryText, fontSize = yypScaledText(13.sp))
            }
            // The content runs in this Column's scope, so the caller's children get the same 10dp
            // spacing as the title and hint.
            content()
        }
    }
}

/** A borderless field on the editor's field surface, styled like the search card's field. */
@Composable
internal fun VocabularyChromeTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    minHeight: Dp,
    fontSize: TextUnit = yypScaledText(17.sp),
    lineHeight: TextUnit = yypScaledText(24.sp),
    maxLines: Int,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
) {
    // heightIn sets only a minimum, so a multi-line field grows past minHeight as text is added,
    // up to maxLines visible lines. singleLine is derived from maxLines == 1, so passing 1 also
    // keeps Enter from breaking the line. The transparent indicator colours remove the underline
    // in both focus states, and the container colour is the same focused or not, so focus shows
    // only through the cursor.
    TextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.heightIn(min = minHeight),
        placeholder = { Text(placeholder, fontSize = fontSize) },
        textStyle = TextStyle(fontSize = fontSize, lineHeight = lineHeight, color = VocabularyColors.primaryText),
        maxLines = maxLines,
        singleLine = maxLines == 1,
        keyboardOptions = keyboardOptions,
        shape = RoundedCornerShape(10.dp),
        colors = TextFieldDefaults.colors(
            focusedContainerColor = VocabularyColors.fieldSurface,
            unfocusedContainerColor = VocabularyColors.fieldSurface,
            cursorColor = VocabularyColors.brand,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
            focusedPlaceholderColor = VocabularyColors.tertiaryText,
            unfocusedPlaceholderColor = VocabularyColors.tertiaryText,
        ),
    )
}

/** The label of the "add a note" button: the edit screen's notes icon and text. */
@Composable
internal fun RowScope.VocabularyAddNoteLabel() {
    ComposableSingletonsVocabularyEditScreen.`lambda$1174899263`(this)
}

/**
 * One pending entry: its characters with their chosen pins (tap one to change it), a play button,
 * then the category row and the note.
 */
@Composable
internal fun VocabularyEditDraftEditor(
    entry: VocabularyPendingEntry,
    categories: List<VocabularyCategory>,
    emptyCategoryLabel: String,
    isPlaying: Boolean,
    onEditPin: (Int) -> Unit,
    onPlayEntry: () -> Unit,
    onOpenCategories: () -> Unit,
    onNoteChange: (String) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the chips all the width left after the play button, and FlowRow
            // wraps them onto further lines. The button therefore stays at the row's end however
            // long the word is.
            FlowRow(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // The index is reported rather than the segment, so the caller can address the
                // segment inside its own entry. For a two-character word, tapping the second chip
                // calls onEditPin(1).
                entry.segments.forEachIndexed { index, segment ->
                    VocabularyPendingSegmentChip(segment) { onEditPin(index) }
                }
            }
            // The same button starts and stops playback, driven by the caller's isPlaying. The
            // icon and the spoken description switch together, and the entry's word is filled into
            // the description string.
            IconButton(onClick = onPlayEntry) {
                Icon(
                    imageVector = if (isPlaying) Icons.Default.Stop else Icons.Default.PlayArrow,
                    contentDescription = AppStrings.get(
                        if (isPlaying) R.string.learning_vocabulary_detail_screen_ff86bc19 else R.string.learning_vocabulary_detail_screen_bf396a0a,
                        entry.word,
                    ),
                    tint = VocabularyColors.brand,
                )
            }
        }
        HorizontalDivider(color = VocabularyColors.separator)
        // The label is built by categoryLabel from the entry's category UUIDs, the loaded
        // categories and emptyCategoryLabel. Tapping the row only calls onOpenCategories, and the
        // caller owns the sheet.
        VocabularyAddCategoryRow(
            label = categoryLabel(entry.categoryUuids, categories, emptyCategoryLabel),
            onClick = onOpenCategories,
        )
        // Note text goes straight out through onNoteChange, and any length limit is the caller's
        // job. The add screen, for example, cuts it to MAX_NOTE_LENGTH.
        VocabularyAddNoteField(note = entry.note, onNoteChange = onNoteChange)
    }
}

/** A character over its chosen pin; a blank pin shows as "?" so the missing reading stands out. */
@Composable
private fun VocabularyPendingSegmentChip(segment: VocabularyPendingSegment, onClick: () -> Unit) {
    // The clickable sits on the Surface, so the whole rounded chip, padding included, is the tap
    // target.
    Surface(
        shape = RoundedCornerShape(8.dp),
        color = VocabularyColors.secondarySurface,
        modifier = Modifier.clickable(onClick = onClick),
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A blank pin shows "?" in the tone accent colour, and a chosen one shows in the
            // jyutping accent colour. " ▾" is appended when the segment has alternatives. A blank
            // pin with alternatives therefore reads "? ▾", and a chosen "sik1" with none reads
            // "sik1".
            Text(
                segment.primaryPin.ifBlank { "?" } + if (segment.hasAlternatives) " ▾" else "",
                color = if (segment.primaryPin.isBlank()) VocabularyColors.toneAccent else VocabularyColors.jyutpingAccent,
                fontSize = yypScaledText(13.sp),
            )
            Text(segment.word, color = VocabularyColors.primaryText, fontSize = yypScaledText(22.sp))
        }
    }
}

/**
 * Picks the reading of one character: its known pins, each with a sample to play, or a pin typed
 * by hand. A pin plays when [playingPin] is "[playingKey]-pin".
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun VocabularyPinPickerSheet(
    segment: VocabularyPendingSegment,
    playingPin: String?,
    playingKey: String,
    onDismiss: () -> Unit,
    onSelect: (String) -> Unit,
    onPlayPin: (String) -> Unit,
) {
    // Keyed on segment.word, so the typed text survives recomposition for the same character but
    // starts empty when the sheet shows a different one.
    var customPin by remember(segment.word) { mutableStateOf("") }
    val normalizedCustomPin = customPin.trim().lowercase()
    // The check runs on the trimmed, lowercased text and needs one or more ASCII letters followed
    // by a single digit from 1 to 6. " Sik1 " passes as "sik1", while "sik", "sik7" and "si k1"
    // fail.
    val customPinValid = normalizedCustomPin.matches(Regex("^[a-z]+[1-6]$"))
    // skipPartiallyExpanded opens the sheet straight to full height, so both the pin list and the
    // custom field are reachable without dragging.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = VocabularyColors.pageBackground,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = onDismiss, content = ComposableSingletonsVocabularyEditorComponents.`lambda$1306587928`)
                Text(
                    AppStrings.get(R.string.learning_vocabulary_pin_picker_title, segment.word),
                    modifier = Modifier.weight(1f),
                    fontSize = yypScaledText(18.sp),
                    fontWeight = FontWeight.SemiBold,
                )
            }
            Surface(shape = RoundedCornerShape(12.dp), color = VocabularyColors.surface) {
                Column {
                    // A divider is drawn only before rows after the first, so none sits above the
                    // first pin or below the last.
                    segment.pins.forEachIndexed { index, pin ->
                        if (index > 0) HorizontalDivider(color = VocabularyColors.separator)
                        // The row counts as playing only when the caller's key matches this pin
                        // exactly. With playingKey "e1-0" and pin "sik1", the row shows Stop only
                        // while playingPin is "e1-0-sik1", so samples of other segments or pins
                        // never light it.
                        val isPlaying = playingPin == "$playingKey-$pin"
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { onSelect(pin) }
                                .padding(horizontal = 16.dp, vertical = 4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(pin, modifier = Modifier.weight(1f), color = VocabularyColors.primaryText, fontSize = yypScaledText(18.sp))
                            // The check marks the pin the segment currently uses, by plain string
                            // equality with primaryPin.
                            if (pin == segment.primaryPin) {
                                Icon(
                                    Icons.Default.Check,
                                    contentDescription = AppStrings.get(R.string.learning_crat_char_learning_screen_743aaf95),
                                    modifier = Modifier.size(22.dp),
                                    tint = VocabularyColors.brand,
                                )
                            }
                            // The play button is its own click target inside the clickable row, so
                            // tapping it plays a sample without selecting that pin.
                            IconButton(onClick = { onPlayPin(pin) }) {
                                Icon(
                                    imageVector = if (isPlaying) Icons.Default.Stop else Icons.Default.PlayArrow,
                                    contentDescription = AppStrings.get(
                                        if (isPlaying) R.string.learning_vocabulary_detail_screen_ff86bc19 else R.string.learning_vocabulary_detail_screen_bf396a0a,
                                        pin,
                                    ),
                                    tint = VocabularyColors.brand,
                                )
                            }
                        }
                    }
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                VocabularyChromeTextField(
                    value = customPin,
                    onValueChange = { customPin = it.take(8) },
                    placeholder = AppStrings.get(R.string.learning_vocabulary_pin_picker_custom_hint),
                    modifier = Modifier.weight(1f),
                    minHeight = 48.dp,
                    maxLines = 1,
                )
                // enabled mirrors customPinValid, so the button stays disabled until the typed
                // text passes the pattern.
                TextButton(
                    onClick = VocabularyPinSelectionAction(customPinValid, onSelect, normalizedCustomPin, onDismiss),
                    enabled = customPinValid,
                    content = ComposableSingletonsVocabularyEditorComponents.`lambda$939094735`,
                )
            }
        }
    }
}

/** A typed pin is taken only when it is letters and a tone digit; taking it closes the sheet. */
internal fun selectCustomPin(
    customPinValid: Boolean,
    onSelect: (String) -> Unit,
    normalizedCustomPin: String,
    onDismiss: () -> Unit,
) {
    // This repeats the enabled check, so a call with an invalid pin neither selects nor closes.
    if (!customPinValid) return
    // The normalized pin is passed, never the raw text. It is handed over before the dismiss, so
    // the caller stores the choice before the sheet closes.
    onSelect(normalizedCustomPin)
    onDismiss()
}
