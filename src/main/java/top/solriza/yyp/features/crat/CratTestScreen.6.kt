/*
 * Chooses one of three layouts for the test entries from the sample mode, the selection state,
 * whether pinyin is shown and whether the screen is expanded. The word-selection and review-card
 * branches each return early, so the bordered grid panel is reached only when neither applies. The
 * caller owns all the state read here, and its playability and click callbacks go to whichever
 * child draws the entries.
 */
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
internal fun CratTestPaper(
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
    // Selection takes priority over pinyin review, so a word list with an active selection shows
    // the selection view even when showsPinyin is true.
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
            // Expanded screens place two cards per row; for example, 5 entries with chunked(2)
            // give rows of 2, 2 and 1.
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
                            isSelected = selection.contains(entry.id),
                            isPlaying = playingEntryId == entry.id,
                            canPlay = canPlay(entry),
                            displayStyle = displayStyle,
                            pinyinScheme = pinyinScheme,
                            onClick = { onEntryClick(entry) },
                        )
                    }
                    // A lone card in the last expanded row would stretch to full width through its
                    // weight, so the spacer takes the other half and the card matches the width of
                    // the cards above.
                    if (rowItems.size == 1 && expanded) {
                        Spacer(Modifier.weight(1f))
                    }
                }
            }
            // The caption reports sampleCount rather than list.size, so it can differ from the
            // number of cards drawn.
            Text(
                text = AppStrings.get(R.string.learning_crat_test_screen_253ccef1, sampleCount),
                modifier = Modifier.fillMaxWidth(),
                color = cratMutedText,
                textAlign = TextAlign.Center,
            )
        }
        return
    }
    // The order of the branches matters because the second condition also matches an expanded
    // character grid: Char gives 5 columns expanded and 4 compact, while other modes give 4
    // expanded and 3 compact.
    val columns = when {
        mode == CratSampleMode.Char && expanded -> 5
        mode == CratSampleMode.Char || expanded -> 4
        else -> 3
    }

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = cratPanelShape,
        color = cratSurface,
        border = BorderStroke(1.dp, cratPanelBorder),
    ) {
        // Cells are filled column by column; the caption under the rows shows sampleCount.
        Column(modifier = Modifier.padding(12.dp)) {
            CratTestPaperContent(
                responseRows = buildRows(list, columns),
                listCount = sampleCount,
                sampleMode = mode,
                isTestComplete = showsPinyin,
                feedbackEntryId = playingEntryId,
                showsCorrectFeedback = canPlay,
                rubyTokenDisplayStyle = displayStyle,
                pinyinScheme = pinyinScheme,
                onCellClick = onEntryClick,
                selectionState = selection,
            )
        }
    }
}

/**
 * Each row holds at most columns entries and the last row holds the remainder, so 7 entries with 3
 * columns give rows of 3, 3 and 1. chunked throws if columns is not positive.
 */
private fun List<CratTestEntry>.buildRows(columns: Int): List<List<CratTestEntry>> {
    return chunked(columns)
}
