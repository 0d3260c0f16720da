/*
 * Holds small UI pieces for the listening playlist screen: helpers that read and write a queue row
 * menu's expanded flag held in a MutableState, and composables for a waveform of rounded bars, a
 * loading indicator with a caption, and a failure message with a retry button. Both menu action
 * helpers write false to the shared state before invoking their callback, so the menu is already
 * collapsed when the action runs. Two enums and a progress holder type complete the file's private
 * types.
 */
package top.solriza.yyp.features.listening

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppColors
import top.solriza.yyp.core.ui.yypScaledText

/**
 * This only reads the flag. Inside a composable, the read subscribes that scope to recompose when
 * the flag changes.
 */
private fun isQueueRowMenuExpanded(state: MutableState<Boolean>): Boolean {
    return state.value
}

// Collapses the queue row menu, then runs the chosen action.
private fun onQueueRowFirstMenuAction(
    function: () -> Unit,
    state: MutableState<Boolean>,
) {
    // The menu is closed before the action runs, so it stays collapsed even if the action throws.
    setQueueRowMenuExpanded(state, false)
    function()
}

/**
 * This is the single place that writes the expanded flag, and both menu action helpers go through
 * it.
 */
private fun setQueueRowMenuExpanded(
    state: MutableState<Boolean>,
    expanded: Boolean,
) {
    state.value = expanded
}

// Collapses the queue row menu, then runs the chosen action.
private fun onQueueRowSecondMenuAction(
    function: () -> Unit,
    state: MutableState<Boolean>,
) {
    setQueueRowMenuExpanded(state, false)
    function()
}

/**
 * Draws one bar per entry from left to right, with each entry used as the bar's height in dp. For
 * example, heights [4, 12, 8] with a barWidth of 3.dp give three 3dp-wide bars of 4, 12 and 8 dp,
 * vertically centered. An empty list yields an empty Row.
 */
@Composable
internal fun ListeningWaveformBars(
    heights: List<Int>,
    barWidth: Dp,
    spacing: Dp,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(spacing),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        heights.forEach { height ->
            Box(
                modifier = Modifier
                    .width(barWidth)
                    .height(height.dp)
                    .clip(RoundedCornerShape(barWidth))
                    .background(AppColors.brand),
            )
        }
    }
}

@Composable
internal fun ListeningPlaylistLoadingState() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 80.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(30.dp),
            strokeWidth = 2.5.dp,
        )
        Text(
            text = AppStrings.get(R.string.media_d0cf344f03a7),
            color = AppColors.secondaryText,
            fontSize = 15.sp.yypScaledText(),
        )
    }
}

@Composable
internal fun ListeningPlaylistFailureState(
    message: String,
    onRetry: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 32.dp, vertical = 80.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = message.ifBlank { AppStrings.get(R.string.media_e499129bc679) },
            color = MaterialTheme.colorScheme.error,
            textAlign = TextAlign.Center,
        )
        // The button only forwards the click to onRetry. This composable keeps no state of its
        // own.
        TextButton(onClick = onRetry) {
            Text(
                text = AppStrings.get(R.string.media_421d86cc5bed),
            )
        }
    }
}

private enum class ListeningVersionSheet {
    DAILY,
    PLAYLIST,
}

private enum class ListeningPlaylistExportAction {
    COMMON,
    LEARN,
    HISTORY,
}

/**
 * Both fields are nullable, so the progress value and the status line can each be absent
 * independently.
 */
private data class RecordingUploadProgressUi(
    val fraction: Float?,
    val statusText: String?,
)
