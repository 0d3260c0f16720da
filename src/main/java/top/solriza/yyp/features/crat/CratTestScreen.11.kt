/*
 * Renders the bottom toolbar of a timed test and provides two helpers for it. The toolbar reads a
 * CratTestSessionState and uses its phase to pick the countdown colour, the main button's icon and
 * label, and whether a secondary button appears. Clicks go back through the two callbacks, and
 * nothing here changes the state. buildRows places test entries into a grid with a fixed number of
 * columns, and formatTimer turns the countdown into minutes and seconds text.
 */
package top.solriza.yyp.features.crat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.ceil
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.bottomDockContentPadding
import top.solriza.yyp.core.ui.yypScaledText

/**
 * framed chooses between two layouts: a padded standalone bar, or a docked bar that uses
 * bottomDockContentPadding and sits under a divider.
 */
@Composable
internal fun CratTestToolbarContent(
    framed: Boolean,
    onMainAction: () -> Unit,
    state: CratTestSessionState,
    onSecondaryAction: () -> Unit,
    articleLocked: Boolean
) {
    Column {
        // Only the docked variant gets a top divider; the framed variant draws none.
        if (!framed) HorizontalDivider(color = CratTestSeparator)
        Row(
            Modifier
                .fillMaxWidth()
                .padding(if (framed) PaddingValues(horizontal = 18.dp, vertical = 12.dp) else bottomDockContentPadding(16.dp, 12.dp, 12.dp)),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f gives this column all the width the buttons leave, which pushes the
            // buttons to the row's end.
            Column(Modifier.weight(1f)) {
                Text(AppStrings.get(R.string.learning_crat_test_screen_80176c18), color = cratMutedText, style = MaterialTheme.typography.bodySmall)
                Text(
                    formatTimer(state.countdownSeconds),
                    color = if (state.phase == CratTestPhase.Timing) cratPrimaryBlue else cratBrandText,
                    fontSize = yypScaledText(26.sp),
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace
                )
            }
            Button(onClick = onMainAction) {
                Icon(
                    when (state.phase) {
                        CratTestPhase.Ready -> Icons.Filled.Timer
                        CratTestPhase.Timing -> Icons.Filled.Stop
                        // In Review, both the icon and the label follow reviewShowsPinyin: Stop
                        // while it is true, PlayArrow while it is false.
                        CratTestPhase.Review -> if (state.reviewShowsPinyin) Icons.Filled.Stop else Icons.Filled.PlayArrow
                    },
                    contentDescription = null
                )
                Text(
                    when (state.phase) {
                        CratTestPhase.Ready -> AppStrings.get(R.string.learning_crat_test_screen_1359c722)
                        CratTestPhase.Timing -> AppStrings.get(R.string.learning_crat_test_screen_0e612148)
                        CratTestPhase.Review -> AppStrings.get(if (state.reviewShowsPinyin) R.string.learning_crat_test_screen_8791d50b else R.string.learning_crat_learning_components_e2b78cb8)
                    }
                )
            }
            // The secondary button is hidden during Timing, so the main button is the only action
            // while the clock runs.
            if (state.phase != CratTestPhase.Timing) {
                Button(
                    onClick = onSecondaryAction,
                    enabled = !articleLocked,
                    colors = ButtonDefaults.buttonColors(containerColor = cratPrimaryWash, contentColor = cratPrimaryBlue)
                ) {
                    Icon(
                        if (state.phase == CratTestPhase.Review) Icons.Filled.Refresh else Icons.Filled.Shuffle,
                        contentDescription = null
                    )
                    Text(
                        AppStrings.get(
                            if (state.phase == CratTestPhase.Review) R.string.learning_crat_test_screen_3c2358b2
                            else if (articleLocked) R.string.learning_crat_article_screens_e21e7313
                            else R.string.learning_crat_test_screen_836881f5
                        )
                    )
                }
            }
        }
    }
}

// Fills the grid column by column; cells past the end of entries are null.
internal fun buildRows(entries: List<CratTestEntry>, columns: Int): List<List<CratTestEntry?>> {
    // The row count rounds up and is never below 1. For example, 7 entries in 3 columns give
    // ceil(7/3) = 3 rows, and an empty list still yields one row of nulls.
    val rows = ceil(entries.size.toDouble() / columns).toInt().coerceAtLeast(1)
    // Each cell takes the entry at column * rows + row. With 7 entries and 3 rows, row 0 holds
    // entries 0, 3 and 6, while row 2 holds 2, 5 and then null.
    return (0 until rows).map { row -> (0 until columns).map { column -> entries.getOrNull(column * rows + row) } }
}

// Minutes and seconds with two digits each: 95 gives "01:35"; negative values show "00:00".
private fun formatTimer(seconds: Int): String {
    val safe = seconds.coerceAtLeast(0)
    // Minutes are not capped at 59, so 3600 seconds shows as "60:00".
    return "%02d:%02d".format(safe / 60, safe % 60)
}
