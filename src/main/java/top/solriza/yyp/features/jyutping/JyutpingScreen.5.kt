package top.solriza.yyp.features.jyutping

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlin.math.ceil
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.YypUiMetrics

/**
 * Search bar row with a query field, a trimmed-length counter and a submit button. All input and
 * submission is disabled while loading is true.
 */
@Composable
internal fun SearchPanelRow(
    metrics: YypUiMetrics,
    colors: JyutpingLookupColors,
    loading: Boolean,
    onSearch: () -> Unit,
    query: String,
    onQueryChange: (String) -> Unit,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(metrics.scaled(8.dp)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Filled.Search,
            contentDescription = null,
            modifier = Modifier.size(metrics.scaled(22.dp)),
            tint = colors.secondaryText,
        )
        TextField(
            value = query,
            onValueChange = onQueryChange,
            modifier = Modifier
                .weight(1f)
                .then(if (metrics.isNarrowViewport()) Modifier.height(48.dp) else Modifier),
            enabled = !loading,
            placeholder = { Text(AppStrings.get(R.string.learning_jyutping_screen_712cb863)) },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { onSearch() }),
            singleLine = true,
            colors = TextFieldDefaults.colors(
                focusedTextColor = colors.primaryText,
                unfocusedTextColor = colors.primaryText,
                disabledTextColor = colors.tertiaryText,
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
                disabledContainerColor = Color.Transparent,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                disabledIndicatorColor = Color.Transparent,
                focusedPlaceholderColor = colors.tertiaryText,
                unfocusedPlaceholderColor = colors.tertiaryText,
                disabledPlaceholderColor = colors.tertiaryText,
            ),
        )
        Text(
            text = "${query.trim().length}/10",
            color = colors.secondaryText,
            style = MaterialTheme.typography.bodySmall,
        )
        Button(
            onClick = onSearch,
            modifier = Modifier.size(metrics.scaled(42.dp)),
            enabled = !loading && query.trim().isNotEmpty(),
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = colors.accent,
                disabledContainerColor = colors.disabledButton,
                disabledContentColor = colors.disabledContent,
            ),
            contentPadding = PaddingValues(0.dp),
        ) {
            // While loading, the spinner replaces the arrow inside the same fixed-size button, so
            // the row layout does not shift.
            if (loading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(metrics.scaled(18.dp)),
                    color = Color.White,
                    strokeWidth = 2.dp,
                )
            } else {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                    contentDescription = AppStrings.get(R.string.learning_jyutping_screen_711363c4),
                )
            }
        }
    }
}

/**
 * Card listing past lookups in a grid whose column count depends on the available width. It shows
 * a placeholder message when the history is empty.
 */
@Composable
private fun HistoryCard(
    state: JyutpingLookupUiState,
    colors: JyutpingLookupColors,
    metrics: YypUiMetrics,
    onQuerySelected: (String) -> Unit,
) {
    AppCard(
        metrics = metrics,
        colors = colors,
        containerColor = colors.historyCard,
    ) {
        Text(
            text = AppStrings.get(R.string.learning_jyutping_screen_22723a6a),
            color = colors.primaryText,
            style = MaterialTheme.typography.titleSmall.copy(fontWeight = androidx.compose.ui.text.font.FontWeight.Bold),
        )
        Spacer(modifier = Modifier.height(metrics.scaled(12.dp)))
        if (state.history.isEmpty()) {
            Text(
                text = AppStrings.get(R.string.learning_jyutping_screen_8082cb1c),
                color = colors.secondaryText,
                style = MaterialTheme.typography.bodyMedium,
            )
        } else {
            BoxWithConstraints {
                // Number of grid columns grows with the width left inside the card padding.
                val availableWidth = (maxWidth - metrics.cardPadding * 2).value
                val columnCount = when {
                    availableWidth >= 620f -> 4
                    availableWidth >= 430f -> 3
                    availableWidth >= 300f -> 2
                    else -> 1
                }
                // Rows round up so a partial last row still shows. For example, 7 entries in 3
                // columns give ceil(7 / 3) = 3 rows, and the last row holds one entry.
                val rowCount = ceil(state.history.size / columnCount.toFloat()).toInt()

                Column(verticalArrangement = Arrangement.spacedBy(metrics.scaled(10.dp))) {
                    repeat(rowCount) { rowIndex ->
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(metrics.scaled(10.dp)),
                        ) {
                            repeat(columnCount) { columnIndex ->
                                val itemIndex = rowIndex * columnCount + columnIndex
                                val entry = state.history.getOrNull(itemIndex)
                                if (entry == null) {
                                    // A weighted Spacer fills each empty cell in the last row.
                                    // This keeps the remaining entries the same width as entries
                                    // in full rows instead of stretching them.
                                    Spacer(modifier = Modifier.weight(1f))
                                } else {
                                    // HistoryItem fills its width, so the weight sits on this
                                    // wrapper to split the row evenly.
                                    Box(modifier = Modifier.weight(1f)) {
                                        HistoryItem(
                                            entry = entry,
                                            colors = colors,
                                            metrics = metrics,
                                            onClick = { onQuerySelected(entry.query) },
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * One history cell with the per-character jyutping on the left and the revealed query on the
 * right. Each half takes equal width and ellipsizes on overflow.
 */
@Composable
private fun HistoryItem(
    entry: JyutpingDictionaryEntry,
    colors: JyutpingLookupColors,
    metrics: YypUiMetrics,
    onClick: () -> Unit,
) {
    // Order matters here: clip comes before background so the fill gets rounded corners. Clickable
    // comes before padding so the padded area also responds to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(metrics.scaled(8.dp)))
            .background(colors.historyItem)
            .border(1.dp, colors.divider, RoundedCornerShape(metrics.scaled(8.dp)))
            .clickable(onClick = onClick)
            .padding(metrics.scaled(14.dp)),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = jyutpingByCharacter(entry),
            modifier = Modifier.weight(1f),
            color = colors.accent,
            style = MaterialTheme.typography.titleMedium.copy(fontFamily = FontFamily.Monospace),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(modifier = Modifier.width(metrics.scaled(8.dp)))
        Text(
            text = revealedQuery(entry),
            modifier = Modifier.weight(1f),
            color = colors.primaryText,
            style = MaterialTheme.typography.titleMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
