/*
 * Lays out one saved translation as a full-width card row, with a text column holding the
 * direction chip and the source and result blocks on the left, two icon buttons on the right, and
 * an inset divider underneath; the row only reflects the four status flags it is given, and every
 * tap is handed back through onPlay and onCopy.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.solriza.yyp.core.localization.AppStrings

// Plain row of a translate favourite item: its direction chip,
// its source and result text, and its play and copy buttons, with a divider below.
@Composable
internal fun ProfileTranslateFavoritePlainRow(
    item: TranslateFavoriteItem,
    deleting: Boolean,
    synthesizing: Boolean,
    playing: Boolean,
    playbackDisabled: Boolean,
    onPlay: () -> Unit,
    onCopy: () -> Unit
) {
    // The outer Column carries the card background, so the content row and the divider below it
    // share one container colour.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(profileCardContainer)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // weight(1f) gives the text column all the width left after the button row and the
            // 12.dp gap, so long source or result text wraps instead of pushing the buttons off
            // the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                TranslateDirectionChip(item.directionLabel)
                TranslateFavoriteTextBlock(
                    label = AppStrings.get(top.solriza.yyp.R.string.shell_4d69dbdf62ef),
                    text = item.text,
                    emphasized = false
                )
                // Only the result block is passed emphasized = true, while the source block above
                // gets false.
                TranslateFavoriteTextBlock(
                    label = AppStrings.get(top.solriza.yyp.R.string.shell_c2bc5a7b9be0),
                    text = item.result,
                    emphasized = true
                )
            }

            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Play is enabled only when deleting, synthesizing and playbackDisabled are all
                // false; for example, synthesizing = true disables it and turns on its loading
                // state. The playing flag switches both the label resource and the icon, but the
                // same onPlay is called in either state.
                TranslateFavoriteActionButton(
                    enabled = !deleting && !synthesizing && !playbackDisabled,
                    contentDescription = AppStrings.get(
                        if (playing) top.solriza.yyp.R.string.shell_91c9b2b18186 else top.solriza.yyp.R.string.shell_a968ae14abf4
                    ),
                    onClick = onPlay,
                    loading = synthesizing
                ) {
                    // The icon's own description is null because the description is given to the
                    // enclosing button.
                    Icon(
                        imageVector = if (playing) Icons.Filled.Stop else Icons.AutoMirrored.Filled.VolumeUp,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp)
                    )
                }
                // Copy ignores the synthesizing, playing and playbackDisabled flags, so only
                // deleting disables it.
                TranslateFavoriteActionButton(
                    enabled = !deleting,
                    contentDescription = AppStrings.get(top.solriza.yyp.R.string.shell_140a71991e44),
                    onClick = onCopy
                ) {
                    Icon(
                        imageVector = Icons.Filled.ContentCopy,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp)
                    )
                }
            }
        }

        // The start inset of 24.dp matches the row's horizontal padding, so the divider lines up
        // with the text while still running to the end edge.
        HorizontalDivider(
            modifier = Modifier.padding(start = 24.dp),
            thickness = 0.7.dp,
            color = profileDividerColor
        )
    }
}
