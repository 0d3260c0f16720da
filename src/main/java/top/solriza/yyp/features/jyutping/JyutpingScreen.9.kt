/*
 * Shows the lookup history inside a panel surface, while the caller owns the list: tapping an
 * entry passes its text to onHistoryClick, and the delete button calls onClearHistory. An empty
 * list shows inline state text in place of entries. In expanded mode, entries flow into a
 * three-column grid. Otherwise each entry spans the full width, one per row, with dividers between
 * them.
 */
package top.solriza.yyp.features.jyutping

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.LocalYypUiMetrics

// Builds the history panel: its header with the clear button,
// the empty-state text, and the wrapped list of history entries.
@Composable
internal fun HistoryPanel(
    history: List<String>,
    expanded: Boolean,
    colors: JyutpingLookupColors,
    onHistoryClick: (String) -> Unit,
    onClearHistory: () -> Unit
) {
    val metrics = LocalYypUiMetrics.current
    PanelSurface(colors = colors) {
        Column(verticalArrangement = Arrangement.spacedBy(metrics.contentSpacing)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(AppStrings.get(R.string.learning_jyutping_screen_adf6d73a), color = colors.primaryText, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.weight(1f))
                // The clear button appears only when there is something to clear.
                if (history.isNotEmpty()) {
                    IconButton(onClick = onClearHistory) { Icon(Icons.Default.Delete, AppStrings.get(R.string.learning_jyutping_screen_1e992356)) }
                }
            }
            if (history.isEmpty()) {
                StateInline(AppStrings.get(R.string.learning_jyutping_screen_438df672), AppStrings.get(R.string.learning_jyutping_screen_8c38cd7f), colors)
            } else {
                BoxWithConstraints(Modifier.fillMaxWidth()) {
                    // The same scaled gap drives both the width math and the FlowRow spacing. If
                    // the two differed, a row of three could overflow and wrap.
                    val scaled = metrics.scaled(10.dp)
                    // Example with maxWidth 320dp and a 10dp gap: in expanded mode each item is
                    // (320 - 2×10) / 3 = 100dp, so three items plus two gaps fill exactly 320dp.
                    val columns = if (expanded) 3 else 1
                    // Expanded layout splits the width into equal columns minus the gaps.
                    val itemWidth = if (columns > 1) {
                        (maxWidth - (columns - 1) * scaled) / columns
                    } else {
                        // With a single column, each item takes the full width and so sits on its
                        // own line.
                        maxWidth
                    }
                    // Compact mode uses no vertical gap because the dividers already separate the
                    // rows.
                    FlowRow(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(scaled),
                        verticalArrangement = Arrangement.spacedBy(if (expanded) scaled else 0.dp),
                    ) {
                        history.forEachIndexed { index, text ->
                            if (!expanded && index > 0) HorizontalDivider(color = colors.separator)
                            val itemModifier = Modifier.width(itemWidth)
                            // The click lambda is remembered per callback and text, so it is
                            // rebuilt only when one of those changes.
                            HistoryItem(text, expanded, colors, remember(onHistoryClick, text) { { onHistoryClick(text) } }, itemModifier)
                        }
                    }
                }
            }
        }
    }
}
