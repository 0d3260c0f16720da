package top.solriza.yyp.features.crat

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle

// Lays out the test entries either as the word selection view, as a column of review cards,
// or as a grid inside a panel.
@Composable
private fun CratTestPaper(
    mode: CratSampleMode,
    list: List<CratTestEntry>,
    sampleCount: Int,
    expanded: Boolean,
    showsPinyin: Boolean,
    selection: CratVocabularySelectionState,
    playingEntryId: String?,
    displayStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
    canPlay: (CratTestEntry) -> Boolean,
    onEntryClick: (CratTestEntry) -> Unit,
) {
    // An active selection in Word mode takes precedence, so showsPinyin has no effect here.
    if (mode == CratSampleMode.Word && selection.isActive) {
        CratTestWordSelectionPaper(
            list,
            expanded,
            selection,
            displayStyle,
            pinyinScheme,
            onEntryClick,
        )
        return
    }
    if (mode == CratSampleMode.Word && showsPinyin) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            val columnCount = if (expanded) 2 else 1
            list.chunked(columnCount).forEach { rowItems ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    rowItems.forEach { entry ->
                        CratTestReviewCard(
                            entry = entry,
                            modifier = Modifier.weight(1f),
                            selected = selection.contains(entry.id),
                            playing = playingEntryId == entry.id,
                            playable = canPlay(entry),
                            displayStyle = displayStyle,
                            pinyinScheme = pinyinScheme,
                            onClick = { onEntryClick(entry) },
                        )
                    }
                    // When expanded, a lone card in the last row would stretch to full width. The
                    // spacer takes the second slot so the card keeps half width, e.g. 5 entries
                    // make rows of 2, 2 and 1.
                    if (rowItems.size == 1 && expanded) {
                        Spacer(Modifier.weight(1f))
                    }
                }
            }
            // This shows sampleCount, which is passed separately from list.size. With an empty
            // list, only this line renders.
            Text(
                text = AppStrings.get(R.string.learning_crat_test_screen_253ccef1, sampleCount),
                modifier = Modifier.fillMaxWidth(),
                color = cratMutedText,
                textAlign = TextAlign.Center,
            )
        }
        return
    }
    // Branch order matters: Char with expanded must be caught before the broader Char-or-expanded
    // case. This gives Char 5 or 4 columns and Word 4 or 3, so columns is always at least 3.
    val columns = when {
        mode == CratSampleMode.Char && expanded -> 5
        mode == CratSampleMode.Char || expanded -> 4
        else -> 3
    }
    val rows = list.buildRows(columns)

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = cratPanelShape,
        color = cratSurface,
        border = BorderStroke(1.dp, cratPanelBorder),
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // There is no spacer padding here, so weighted cells in a short last row widen. For
            // example, 7 entries in 4 columns give rows of 4 and 3.
            rows.forEach { rowItems ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    rowItems.forEach { entry ->
                        CratTestCell(
                            entry = entry,
                            mode = mode,
                            showPinyin = showsPinyin,
                            playing = playingEntryId == entry.id,
                            canPlay = canPlay(entry),
                            onClick = { onEntryClick(entry) },
                            modifier = Modifier.weight(1f),
                            displayStyle = displayStyle,
                            pinyinScheme = pinyinScheme,
                        )
                    }
                }
            }
            Text(
                text = AppStrings.get(R.string.learning_crat_test_screen_253ccef1, sampleCount),
                modifier = Modifier.fillMaxWidth(),
                color = cratMutedText,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * An entry that cannot play yields a disabled card, because playable is passed as enabled.
 */
@Composable
private fun CratTestReviewCard(
    entry: CratTestEntry,
    modifier: Modifier,
    selected: Boolean,
    playing: Boolean,
    playable: Boolean,
    displayStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
    onClick: () -> Unit,
) {
    PaletteWordPinyinCard(
        word = entry.shape,
        pinyin = entry.pinyin,
        modifier = modifier,
        selected = selected,
        playing = playing,
        enabled = playable,
        displayStyle = displayStyle,
        pinyinScheme = pinyinScheme,
        onClick = onClick,
    )
}

/**
 * chunked throws for columns of 0 or less and leaves the final row short when the size is not a
 * multiple of columns.
 */
private fun List<CratTestEntry>.buildRows(columns: Int): List<List<CratTestEntry>> {
    return chunked(columns)
}
