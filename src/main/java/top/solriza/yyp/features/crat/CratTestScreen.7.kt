/*
 * Renders a test paper as a column of rows of cells, followed by a centred caption that carries
 * the list count. Each inner list of responseRows becomes one Row, and its cells share that row's
 * width equally. Selection, playback and feedback state all come from the caller, and clicks are
 * passed back through onCellClick.
 */
package top.solriza.yyp.features.crat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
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

// Lays out the test paper: one row of cells per response row, then the caption text.
@Composable
internal fun CratTestPaperContent(
    responseRows: List<List<CratTestEntry?>>,
    listCount: Int,
    sampleMode: CratSampleMode,
    isTestComplete: Boolean,
    feedbackEntryId: String?,
    showsCorrectFeedback: (CratTestEntry) -> Boolean,
    rubyTokenDisplayStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
    onCellClick: (CratTestEntry) -> Unit,
    selectionState: CratVocabularySelectionState,
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Weights divide width within each row only, so rows of different lengths get different
        // cell widths: a row of 3 gives each cell a third, a row of 4 a quarter.
        responseRows.forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Null entries still take a weighted slot but are never selected or playable, and
                // clicking them does nothing. Pinyin shows only once the test is complete. Every
                // cell but the last draws a trailing divider, so a row of 3 gets dividers after
                // indices 0 and 1.
                row.forEachIndexed { index, entry ->
                    CratTestCellView(
                        modifier = Modifier.weight(1f),
                        mode = sampleMode,
                        entry = entry,
                        showsPinyin = isTestComplete,
                        isSelected = entry != null && selectionState.contains(entry.id),
                        isPlaying = entry?.id == feedbackEntryId,
                        canPlay = entry != null && showsCorrectFeedback(entry),
                        showTrailingDivider = index < row.lastIndex,
                        displayStyle = rubyTokenDisplayStyle,
                        pinyinScheme = pinyinScheme,
                        onClick = { entry?.let(onCellClick) },
                    )
                }
            }
        }

        // The caption string resource is formatted with listCount through AppStrings.
        Text(
            text = AppStrings.get(R.string.learning_crat_test_screen_253ccef1, listCount),
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            color = cratMutedText,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
