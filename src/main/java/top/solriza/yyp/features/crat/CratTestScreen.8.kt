/*
 * Renders a selectable word list in which entries are grouped by sample and each group becomes one
 * pronunciation card. A row click maps back to the entry by index and is passed to the caller.
 * Highlighting comes from the selection's contains check; cards show pinyin and track no active
 * row.
 */
package top.solriza.yyp.features.crat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle

// Lays out one word card per sample; two cards share a row when expanded.
@Composable
internal fun CratTestWordSelectionPaper(
    entries: List<CratTestEntry>,
    expanded: Boolean,
    selection: CratVocabularySelectionState,
    displayStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
    onEntryClick: (CratTestEntry) -> Unit,
) {
    // groupBy keeps keys in order of first appearance and entries in input order, so samples A, B,
    // A give cards [A1, A3] then [B2]; empty input draws no cards.
    val entriesBySample = entries.groupBy { it.sampleId }.values.toList()

    Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
        // With three groups and expanded set, chunked(2) yields rows of two and one card; the
        // short last row gets the spacer below.
        entriesBySample.chunked(if (expanded) 2 else 1).forEach { pair ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Card rows are built in sampleEntries order, which lets rowIndex index straight
                // back into sampleEntries; reordering the mapping would misroute clicks.
                pair.forEach { sampleEntries ->
                    CratWordPronunciationCard(
                        rows = sampleEntries.map { entry ->
                            CratWordPronunciationCardRow(
                                id = entry.id,
                                text = entry.text,
                                pronunciation = entry.pronunciation,
                            )
                        },
                        activeRowId = null,
                        isSelecting = true,
                        isSelected = selection::contains,
                        showPinyin = { true },
                        displayStyle = displayStyle,
                        pinyinScheme = pinyinScheme,
                        onRowClick = { rowIndex ->
                            onEntryClick(sampleEntries[rowIndex])
                        },
                        onRowLongClick = {},
                        modifier = Modifier.weight(1f),
                    )
                }
                // Keeps a lone card at half width in a two-column row.
                if (pair.size == 1 && expanded) {
                    // The spacer's weight equals the card's weight, so the two split the row
                    // evenly.
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}
