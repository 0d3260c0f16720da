/*
 * Draws the bottom bar of the Jyutping basics screen from values and callbacks the caller passes
 * in; it keeps no state of its own, and every tap goes straight back through a lambda. The public
 * composable reads the shared UI metrics and picks smaller sizes on a narrow viewport. It then
 * shows the playback error above a wrapping row. The button-drawing extension can only run inside
 * that row.
 */
package top.solriza.yyp.features.learningbasics

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.LocalYypUiMetrics

// Bottom bar of the Jyutping basics screen: a column holding an optional error text and a flow row of items.
@Composable
internal fun JyutpingBasicsBottomBarContent(
    playTimes: Int, isContinuousPlaying: Boolean, playbackError: String,
    showCheckin: Boolean, onSettingsTap: () -> Unit, onContinuousTap: () -> Unit, onCheckinTap: () -> Unit,
    modifier: Modifier = Modifier
) {
    val metrics = LocalYypUiMetrics.current
    val narrow = metrics.isNarrowViewport
    // Insets pad each button's content: 6×4 dp when narrow, otherwise 12×8 dp. Unlike the spacings
    // below, they are not passed through metrics.scaled.
    val hInset = if (narrow) 6.dp else 12.dp; val vInset = if (narrow) 4.dp else 8.dp
    // innerGap becomes the icon size (16 or 20 dp), and itemGap the space between icon and label
    // (4 or 6 dp).
    val innerGap = if (narrow) 16.dp else 20.dp; val itemGap = if (narrow) 4.dp else 6.dp
    // The scaled 8 dp spacing only separates the error text from the button row. With no error it
    // adds no space.
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(metrics.scaled(8.dp)), horizontalAlignment = Alignment.Start) {
        // Blank means empty or whitespace only, so passing "" removes the error line entirely.
        if (!playbackError.isBlank()) {
            Text(playbackError, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
        }
        // When the buttons don't fit the width, they wrap onto further lines, 8 dp (scaled) apart.
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(metrics.scaled(10.dp), Alignment.Start),
            verticalArrangement = Arrangement.spacedBy(metrics.scaled(8.dp)),
        ) {
            // Because the callee is a FlowRowScope extension, its buttons become direct children
            // of this row and wrap one by one rather than as a block.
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

/**
 * The bar's buttons, laid out by the caller's FlowRow: the play-times setting (its label is the
 * current count), start/stop of continuous play, and the check-in button where [showCheckin] asks
 * for it. The insets pad each button's content, [innerGap] is the icon's size and [itemGap] the
 * space between icon and label.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FlowRowScope.CommonBottomBarContent(
    horizontalInset: Dp,
    verticalInset: Dp,
    onSettingsTap: () -> Unit,
    onContinuousTap: () -> Unit,
    showCheckin: Boolean,
    onCheckinTap: () -> Unit,
    innerGap: Dp,
    itemGap: Dp,
    playTimes: Int,
    isContinuousPlaying: Boolean,
) {
    // A 999 dp radius is larger than half of any button's height, so each button gets fully
    // rounded ends.
    val shape = RoundedCornerShape(999.dp)
    // One padding value is shared by all buttons so that they match in height.
    val padding = PaddingValues(horizontal = horizontalInset, vertical = verticalInset)
    OutlinedButton(
        onClick = onSettingsTap,
        shape = shape,
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = LearningBasicsColors.disabledSurface,
            contentColor = primaryBlue,
        ),
        contentPadding = padding,
    ) {
        // The icon has no content description, so the label that follows serves as the button's
        // text.
        Icon(Icons.Filled.Settings, contentDescription = null, modifier = Modifier.size(innerGap))
        Spacer(Modifier.width(itemGap))
        // maxLines = 1 keeps the label on one line so the button doesn't grow taller than its
        // neighbours.
        Text(JyutpingPlayTimes.label(playTimes), maxLines = 1)
    }
    Button(onClick = onContinuousTap, shape = shape, contentPadding = padding) {
        // Tapping only calls onContinuousTap. The icon changes from PlayArrow to Stop only when
        // the caller passes isContinuousPlaying = true.
        Icon(
            imageVector = if (isContinuousPlaying) Icons.Filled.Stop else Icons.Filled.PlayArrow,
            contentDescription = null,
            modifier = Modifier.size(innerGap),
        )
        Spacer(Modifier.width(itemGap))
        // The label follows the same flag, switching between two string resources.
        Text(
            AppStrings.get(
                if (isContinuousPlaying) R.string.learning_crat_char_learning_screen_91c9b2b1
                else R.string.learning_beginner_lesson_detail_screen_77648917
            ),
            maxLines = 1,
        )
    }
    // When false, nothing is emitted here and the row holds only the first two buttons.
    if (showCheckin) {
        OutlinedButton(
            onClick = onCheckinTap,
            shape = shape,
            colors = ButtonDefaults.outlinedButtonColors(contentColor = positiveGreen),
            contentPadding = padding,
        ) {
            Icon(Icons.Filled.Mic, contentDescription = null, modifier = Modifier.size(innerGap))
            Spacer(Modifier.width(itemGap))
            Text(AppStrings.get(R.string.learning_beginner_lesson_detail_screen_05be897c), maxLines = 1)
        }
    }
}
