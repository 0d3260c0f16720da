/*
 * Draws one saved translation as a card: a header row with the direction chip and two action
 * buttons, then the source text and the translated result as labelled blocks. The caller owns all
 * state; the card only reads the deleting, synthesizing, playing and playbackDisabled flags and
 * reports actions through onPlay, onCopy and onDelete. Deletion is reached by long-pressing the
 * card, and while deleting is true the long press and both buttons are switched off.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.material3.Text
import androidx.compose.ui.unit.sp
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

/**
 * The card keeps no state of its own, so the buttons change only after the caller passes new flag
 * values, for example setting synthesizing back to false once audio is ready.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun ProfileTranslateFavoriteAdaptiveCard(
    item: TranslateFavoriteItem,
    deleting: Boolean,
    synthesizing: Boolean,
    playing: Boolean,
    playbackDisabled: Boolean,
    onPlay: () -> Unit,
    onCopy: () -> Unit,
    onDelete: () -> Unit
) {
    // The tap handler is empty, so a plain tap does nothing and only a long press reaches
    // onDelete. The 148 dp minimum height keeps cards with short texts from shrinking below that
    // size.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 148.dp)
            .combinedClickable(
                enabled = !deleting,
                onClick = { },
                onLongClick = onDelete
            ),
        shape = RoundedCornerShape(8.dp),
        color = profileCardContainer,
        border = BorderStroke(1.dp, profileDividerColor.copy(alpha = 0.55f))
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                TranslateDirectionChip(item.directionLabel)
                // The weighted spacer takes all leftover width, so the chip sits at the left and
                // both buttons are pushed to the right edge.
                Spacer(modifier = Modifier.weight(1f))
                // With synthesizing true the button is disabled and shows its loading state, so no
                // second request can start. While playing, the icon and description switch to
                // stop, but a tap still calls the same onPlay.
                TranslateFavoriteActionButton(
                    enabled = !deleting && !synthesizing && !playbackDisabled,
                    contentDescription = AppStrings.get(if (playing) R.string.shell_91c9b2b18186 else R.string.shell_a968ae14abf4),
                    loading = synthesizing,
                    onClick = onPlay
                ) {
                    // The description is null because the button's contentDescription already
                    // names the action.
                    Icon(
                        if (playing) Icons.Filled.Stop else Icons.AutoMirrored.Filled.VolumeUp,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp)
                    )
                }
                // Copy is disabled only by deleting, so it stays usable during synthesis or
                // playback.
                TranslateFavoriteActionButton(
                    enabled = !deleting,
                    contentDescription = AppStrings.get(R.string.shell_140a71991e44),
                    onClick = onCopy
                ) {
                    // Color.Unspecified keeps the drawable's own colours instead of tinting it. The
                    // drawable is a plain placeholder, so the button also carries its word.
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(
                            painterResource(R.drawable.ic_copy),
                            contentDescription = null,
                            modifier = Modifier.size(12.dp),
                            tint = Color.Unspecified
                        )
                        // The 8 sp size and single line keep the word inside the small button.
                        Text(AppStrings.get(R.string.shell_140a71991e44), fontSize = 8.sp, maxLines = 1)
                    }
                }
            }
            // The source text is limited to five lines and drawn without emphasis.
            TranslateFavoriteTextBlock(
                label = AppStrings.get(R.string.shell_4d69dbdf62ef),
                text = item.text,
                emphasized = false,
                maxLines = 5
            )
            // The result gets one more line than the source and is emphasized.
            TranslateFavoriteTextBlock(
                label = AppStrings.get(R.string.shell_c2bc5a7b9be0),
                text = item.result,
                emphasized = true,
                maxLines = 6
            )
        }
    }
}
