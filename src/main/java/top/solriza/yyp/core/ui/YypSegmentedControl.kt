/*
 * Draws a rounded track holding one equal-width tab per list item, with the tab whose item equals
 * the selected item filled, bordered and recoloured. The caller owns the selection: taps only
 * report an item through the callback, and the highlight moves only when the caller passes a new
 * selected item. Track height and padding go through the current UI metrics' scaled function.
 */
package top.solriza.yyp.core.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Generic over the item type so any value with a label function can be a tab; selection is found
 * by equality, not by position.
 */
@Composable
fun <T> YypSegmentedControl(
    items: List<T>,
    selectedItem: T,
    label: (T) -> String,
    onSelect: (T) -> Unit,
    trackColor: Color,
    selectedContainerColor: Color,
    selectedBorderColor: Color,
    selectedContentColor: Color,
    unselectedContentColor: Color,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // Read once per composition and used for the track's height and inner padding.
    val metrics = LocalYypUiMetrics.current
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .height(metrics.scaled(36.dp)),
        shape = RoundedCornerShape(8.dp),
        color = trackColor,
    ) {
        // The selectable group lets accessibility services treat the tabs as one set, since each
        // child is marked with the Tab role below.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .selectableGroup()
                .padding(metrics.scaled(2.dp)),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // An empty list leaves a bare track; if several items equal the selected item, all of
            // them are drawn as selected.
            items.forEach { item ->
                val selected = item == selectedItem
                // Weight 1 splits the row evenly, so with three items each tab gets one third of
                // the width left inside the 2 dp padding.
                Surface(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .selectable(
                            selected = selected,
                            enabled = enabled,
                            role = Role.Tab,
                            onClick = {
                                if (!selected) {
                                    // Tapping the tab that is already selected does nothing, so
                                    // the callback only fires for an actual change.
                                    onSelect(item)
                                }
                            },
                        ),
                    shape = RoundedCornerShape(7.dp),
                    color = if (selected) {
                        selectedContainerColor
                    } else {
                        // Unselected tabs are transparent so the track colour shows through behind
                        // them.
                        Color.Transparent
                    },
                    contentColor = if (selected) {
                        selectedContentColor
                    } else {
                        unselectedContentColor
                    },
                    border = if (selected) BorderStroke(1.dp, selectedBorderColor) else null,
                ) {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Labels stay on one line and end with an ellipsis when a tab is too
                        // narrow.
                        Text(
                            text = label(item),
                            color = if (selected) {
                                selectedContentColor
                            } else {
                                unselectedContentColor
                            },
                            fontWeight = FontWeight.SemiBold,
                            textAlign = TextAlign.Center,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                }
            }
        }
    }
}
