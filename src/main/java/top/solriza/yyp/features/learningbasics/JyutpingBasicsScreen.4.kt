/*
 * Compose pieces for the Jyutping basics screen: a segmented switch between lesson groups, and a
 * tappable card for one lesson sound. The switch walks JyutpingLessonGroup.all and marks the
 * segment whose index equals selectedIndex. A tap reports that group's index through onSelect, so
 * the caller owns the selection and must pass the new index back in. The card shows a speaker
 * icon, the romanisation and the Hanzi for the given script mode, and changes its border,
 * elevation and icon tint while isPlaying is true. Sizes scale through LocalYypUiMetrics, and
 * large-text layouts swap in body and label type styles.
 */
package top.solriza.yyp.features.learningbasics

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import top.solriza.yyp.core.settings.ContentScriptMode
import top.solriza.yyp.core.ui.LocalYypUiMetrics
import top.solriza.yyp.core.ui.YypUiMetrics

/**
 * Used both to clip the card and as its Surface shape, so the click ripple stays inside the same
 * rounded outline that is drawn.
 */
private val panelShape = RoundedCornerShape(8.dp)

/**
 * One segment of the switch. The RowScope receiver is needed for weight(1f), which gives every
 * segment an equal share of the track. It is selectable with Role.RadioButton, so accessibility
 * services treat the group as a single choice.
 */
@Composable
private fun RowScope.GroupSegment(
    label: String,
    selected: Boolean,
    showDivider: Boolean,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxHeight()
            .weight(1f),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The divider sits at this segment's left edge, so it separates this segment from the one
        // before it.
        if (showDivider) {
            Box(
                modifier = Modifier
                    .width(1.dp)
                    .height(24.dp)
                    .background(LearningBasicsColors.separator),
            )
        }
        // The inner weight lets the surface take whatever width is left after the 1dp divider. A
        // segment that shows a divider is therefore slightly narrower inside.
        Surface(
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f)
                .selectable(
                    selected = selected,
                    role = Role.RadioButton,
                    onClick = onClick,
                ),
            shape = RoundedCornerShape(7.dp),
            color = if (selected) LearningBasicsColors.surface else Color.Transparent,
            shadowElevation = if (selected) 2.dp else 0.dp,
            border = if (selected) BorderStroke(1.dp, selectedSegmentBorder) else null,
        ) {
            Box(contentAlignment = Alignment.Center) {
                Text(
                    text = label,
                    style = MaterialTheme.typography.bodyLarge,
                    color = LearningBasicsColors.primaryText,
                    fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
                    maxLines = 1,
                )
            }
        }
    }
}

/**
 * The initials / finals / tones switch: one equal segment per lesson group on a rounded track, with
 * a divider only between two unselected neighbours.
 */
@Composable
internal fun JyutpingGroupSegmentedControl(
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The height is scaled by the UI metrics, but the 2dp padding and 9dp corner are not.
    val metrics = LocalYypUiMetrics.current
    // fillMaxWidth comes after the caller's modifier, so a widthIn cap there still holds.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(metrics.scaled(40.dp))
            .clip(RoundedCornerShape(9.dp))
            .background(segmentedTrack)
            .padding(2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // For indices 0, 1 and 2 with selectedIndex 0, only group 2 shows a divider: group 1's
        // left neighbour is selected. With selectedIndex 1, no group shows one: 0 is first, 1 is
        // selected, and 2 follows the selection.
        JyutpingLessonGroup.all.forEach { group ->
            GroupSegment(
                label = group.name,
                selected = group.index == selectedIndex,
                showDivider = group.index > 0 && group.index != selectedIndex && group.index - 1 != selectedIndex,
                onClick = { onSelect(group.index) },
            )
        }
    }
}

@Composable
internal fun JyutpingSoundCard(
    item: JyutpingLessonItem,
    scriptMode: ContentScriptMode,
    isPlaying: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val metrics = LocalYypUiMetrics.current
    // clip comes before clickable, so the press ripple is bounded by panelShape rather than by a
    // rectangle.
    Surface(
        modifier = modifier
            .heightIn(min = metrics.scaled(112.dp))
            .clip(panelShape)
            .clickable(
                role = Role.Button,
                onClick = onClick,
            ),
        shape = panelShape,
        color = LearningBasicsColors.surface,
        border = BorderStroke(1.dp, if (isPlaying) primaryBlue.copy(alpha = 0.65f) else cardBorder),
        shadowElevation = if (isPlaying) 5.dp else 2.dp,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = metrics.scaled(6.dp), vertical = metrics.scaled(8.dp)),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(metrics.scaled(5.dp)),
        ) {
            // The spoken description includes the romanisation and changes wording while playing,
            // so screen readers announce the current state.
            Icon(
                imageVector = Icons.AutoMirrored.Rounded.VolumeUp,
                contentDescription = if (isPlaying) "正在朗读 ${item.roman}" else "朗读 ${item.roman}",
                modifier = Modifier.size(metrics.scaled(20.dp)),
                tint = if (isPlaying) primaryBlue else LearningBasicsColors.iconMuted,
            )
            Text(
                text = item.roman,
                style = if (metrics.usesLargeTextLayout) {
                    MaterialTheme.typography.bodyMedium
                } else {
                    MaterialTheme.typography.titleSmall
                },
                fontWeight = FontWeight.Bold,
                color = LearningBasicsColors.primaryText,
                textAlign = TextAlign.Center,
            )
            // The Hanzi shown depends on scriptMode through displayHanzi. maxLines = 2 limits how
            // far a long entry can stretch the card past its minimum height.
            Text(
                text = item.displayHanzi(scriptMode),
                style = if (metrics.usesLargeTextLayout) {
                    MaterialTheme.typography.bodySmall
                } else {
                    MaterialTheme.typography.labelMedium
                },
                color = LearningBasicsColors.secondaryText,
                textAlign = TextAlign.Center,
                maxLines = 2,
            )
        }
    }
}
