/*
 * Draws the header card of a playlist detail view with Jetpack Compose. It takes names,
 * description and items from `detail`, and reads the playlist uuid, queue, playing and preparing
 * state from `controller`. From these it decides how the play button looks. `onPlay` goes straight
 * to that button. Colours come from `AppColors.dynamic`, which picks one of two given variants.
 */
package top.solriza.yyp.features.listening

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppColors
import top.solriza.yyp.core.ui.yypScaledText

// Hero card that shows the playlist name, its description, the play control and the item count.
@Composable
internal fun ListeningDetailHero(
    detail: ListeningPlaylistDetail,
    controller: ListeningPlaybackController,
    onPlay: () -> Unit,
) {
    // The same shape goes to shadow, clip and border, so all three follow one 22dp rounded
    // outline.
    val shape = RoundedCornerShape(22.dp)
    // Compose's default linear gradient runs from the top-left to the bottom-right corner,
    // blending the three stops in order.
    val brush = Brush.linearGradient(
        colors = listOf(
            AppColors.dynamic(Color(0xFFDCEEFF), Color(0xFF1B3048)),
            AppColors.dynamic(Color(0xFFF8FBFF), Color(0xFF222C3E)),
            AppColors.dynamic(Color(0xFFF0EFFF), Color(0xFF27243C)),
        ),
    )
    // The second variant is transparent, so in that variant the 8dp shadow draws nothing.
    val shadowColor = AppColors.dynamic(Color(0x18334A80), Color.Transparent)
    // Both conditions are needed: the controller naming this playlist with no active queue does
    // not count as current.
    val isCurrent = controller.playlistUuid == detail.playlist.uuid && controller.hasActiveQueue

    // `remember` keeps this one list across recompositions. Its 13 bars, tallest 38dp, plus the
    // 30dp top padding fit inside the 110dp card.
    val waveformHeights = remember { listOf(8, 14, 24, 16, 32, 20, 38, 24, 30, 16, 24, 12, 18) }

    // The order matters. Padding comes first, so the 110dp height is measured inside the margins.
    // The shadow comes before `clip` and uses `clip = false`, so it still falls outside the
    // rounded edge. `clip` comes before `background`, so the gradient takes the rounded corners.
    // The border is drawn last, on top.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = 16.dp,
                top = 14.dp,
                end = 16.dp,
                bottom = 18.dp,
            )
            .height(110.dp)
            .shadow(
                elevation = 8.dp,
                shape = shape,
                clip = false,
                ambientColor = shadowColor,
                spotColor = shadowColor,
            )
            .clip(shape)
            .background(brush)
            .border(1.dp, AppColors.glassStroke, shape)
    ) {
        // Faint decorative waveform behind the content
        Row(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .padding(
                    end = 28.dp,
                    top = 30.dp,
                )
                .rotate(-4f)
                .alpha(0.12f),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Each bar is 3dp wide with 4dp gaps, so the 13 bars span 13×3 + 12×4 = 87dp.
            waveformHeights.forEach { barHeight ->
                Box(
                    modifier = Modifier
                        .width(3.dp)
                        .height(barHeight.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(
                            Brush.verticalGradient(
                                listOf(AppColors.brand, Color(0xFF22C7D9))
                            )
                        ),
                )
            }
        }

        // This row is declared after the waveform row in the `Box`, so it is drawn above it.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    start = 14.dp,
                    top = 8.dp,
                    end = 20.dp,
                    bottom = 8.dp,
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // The button shows the playing state only while this playlist is current and the
            // controller reports playing.
            val show = isCurrent && controller.isPlaying
            // Unlike `isCurrent`, this does not check `hasActiveQueue`, so preparing shows as soon
            // as the controller's uuid matches.
            val prep = controller.isPreparing && controller.playlistUuid == detail.playlist.uuid
            // An empty item list, or one with no available items, gives false, so the button is
            // disabled.
            val avail = detail.items.any { it.isAvailable }

            ListeningHeroPlayButton(
                playing = show,
                preparing = prep,
                enabled = avail,
                onClick = onPlay,
            )

            // `weight(1f)` gives the text column whatever width is left after the button and the
            // 14dp gap. Long text is then ellipsized instead of pushing the row wider.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // The name may wrap to two lines before it is cut with an ellipsis.
                Text(
                    detail.playlist.displayName,
                    color = AppColors.primaryText,
                    fontSize = yypScaledText(22.sp),
                    fontWeight = FontWeight.Bold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // A description of only whitespace counts as blank, so no empty line is reserved.
                if (detail.playlist.description.isNotBlank()) {
                    Text(
                        detail.playlist.description,
                        color = AppColors.secondaryText,
                        fontSize = yypScaledText(13.sp),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(7.dp),
                ) {
                    // These four fixed bars are decoration next to the count; they take no
                    // playback data.
                    ListeningWaveformBars(
                        heights = listOf(7, 12, 9, 14),
                        barWidth = 2.dp,
                        spacing = 2.dp,
                    )
                    // The count passed to the string resource is every item, unavailable ones
                    // included.
                    Text(
                        AppStrings.get(R.string.media_05e156c3b49b, detail.items.size),
                        color = AppColors.brand,
                        fontSize = yypScaledText(13.sp),
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
        }
    }
}
