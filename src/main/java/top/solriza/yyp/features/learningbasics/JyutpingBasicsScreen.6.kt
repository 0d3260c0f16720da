package top.solriza.yyp.features.learningbasics

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.solriza.yyp.core.ui.LocalYypUiMetrics

// Bottom bar of the Jyutping basics screen: a column holding an optional error text and a flow row of items.
@Composable
private fun JyutpingBasicsBottomBarContent(
    playTimes: Int, isContinuousPlaying: Boolean, playbackError: String,
    showCheckin: Boolean, onSettingsTap: () -> Unit, onContinuousTap: () -> Unit, onCheckinTap: () -> Unit,
    modifier: Modifier = Modifier
) {
    val metrics = LocalYypUiMetrics.current
    val narrow = metrics.isNarrowViewport()
    // Narrow viewports get about half the insets and smaller gaps. These go to
    // CommonBottomBarContent as plain dp, while the Column and FlowRow spacing goes through
    // metrics.scaled.
    val hInset = if (narrow) 6.dp else 12.dp; val vInset = if (narrow) 4.dp else 8.dp
    val innerGap = if (narrow) 16.dp else 20.dp; val itemGap = if (narrow) 4.dp else 6.dp
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(metrics.scaled(8.dp)), horizontalAlignment = Alignment.Start) {
        // A blank or whitespace-only message hides the error line, so "no error" is passed as a
        // blank string, since the parameter cannot be null.
        if (!playbackError.isBlank()) {
            Text(playbackError, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
        }
        // FlowRow wraps items onto a new row when the width runs out.
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(metrics.scaled(10.dp), Alignment.Start),
            verticalArrangement = Arrangement.spacedBy(metrics.scaled(8.dp)),
        ) {
            CommonBottomBarContent(
                horizontalInset = hInset, verticalInset = vInset,
                onSettingsTap = onSettingsTap, onContinuousTap = onContinuousTap,
                showCheckin = showCheckin, onCheckinTap = onCheckinTap,
                innerGap = innerGap, itemGap = itemGap,
                playTimes = playTimes, isContinuousPlaying = isContinuousPlaying,
            )
        }
    }
}
