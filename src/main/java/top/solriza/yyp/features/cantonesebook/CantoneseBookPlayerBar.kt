/*
 * Draws a docked playback bar for a Cantonese book, with a title row holding settings, stop and
 * play/pause buttons, an optional error line, and a progress row for seeking. The bar keeps no
 * state of its own. It reads playback state from the AudioContentPlaybackController and book data
 * from the detail, and hands each button press and seek to the caller's callbacks. Stop,
 * play/pause and seeking are enabled only when detail.isPlayable is true, and the stop and
 * play/pause icons dim when it is false.
 */
package top.solriza.yyp.features.cantonesebook

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PauseCircle
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.StopCircle
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.bottomDockContentPadding
import top.solriza.yyp.features.audio.AudioContentPlaybackController
import top.solriza.yyp.features.audio.audioBrandText
import top.solriza.yyp.features.audio.audioMutedText
import top.solriza.yyp.features.audio.audioPrimaryBlue
import top.solriza.yyp.features.audio.audioSurface
import top.solriza.yyp.features.common.MediaPlayerProgressRow

/**
 * Rates are multipliers of normal speed, listed from normal down to the slowest. 1.0f is the one
 * value that cantoneseBookPlaybackRateLabel labels with a string resource instead of a number.
 */
val CantoneseBookPlaybackRateOptions = listOf(1.0f, 0.8f, 0.5f)

@Composable
fun CantoneseBookPlayerBar(
    detail: CantoneseBookDetail,
    playback: AudioContentPlaybackController,
    onStop: () -> Unit,
    onToggle: () -> Unit,
    onSeek: (Long) -> Unit,
    onSettings: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Falls back to the book's stored duration until the player reports a positive one.
    val durationMilliseconds = playback.durationMilliseconds?.takeIf { it > 0L } ?: detail.durationMilliseconds.toLong()
    Surface(
        modifier = modifier.fillMaxWidth(),
        color = audioSurface,
        shadowElevation = 8.dp,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottomDockContentPadding(horizontal = 14.dp, top = 8.dp, bottom = 8.dp)),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A blank or whitespace-only title falls back to a localized string. Weight 1f
                // gives the title the width the fixed-size buttons leave over, and long titles are
                // cut to one line with an ellipsis.
                Text(
                    text = detail.title.ifBlank { AppStrings.get(R.string.learning_cantonese_book_player_bar_f4f66aa1) },
                    modifier = Modifier.weight(1f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    color = audioBrandText,
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.SemiBold,
                )
                IconButton(
                    onClick = onSettings,
                    modifier = Modifier.size(38.dp),
                    content = ComposableSingletonsCantoneseBookPlayerBar.`lambda$-318074457`,
                )
                // The tint repeats the isPlayable check because an explicit tint overrides the
                // content color that IconButton would otherwise dim when disabled.
                IconButton(
                    onClick = onStop,
                    enabled = detail.isPlayable,
                    modifier = Modifier.size(38.dp),
                ) {
                    androidx.compose.material3.Icon(
                        imageVector = Icons.Filled.StopCircle,
                        contentDescription = AppStrings.get(R.string.learning_cantonese_book_player_bar_b957ee41),
                        tint = if (detail.isPlayable) audioPrimaryBlue else audioMutedText.copy(alpha = 0.45f),
                    )
                }
                // Play/pause is sized larger than stop (46dp against 38dp). Its icon and content
                // description both switch on playback.isPlaying: pause while playing, play
                // otherwise.
                IconButton(
                    onClick = onToggle,
                    enabled = detail.isPlayable,
                    modifier = Modifier.size(46.dp),
                ) {
                    androidx.compose.material3.Icon(
                        imageVector = if (playback.isPlaying) {
                            Icons.Filled.PauseCircle
                        } else {
                            Icons.Filled.PlayCircle
                        },
                        contentDescription = if (playback.isPlaying) {
                            AppStrings.get(R.string.learning_cantonese_book_player_bar_130448bc)
                        } else {
                            AppStrings.get(R.string.learning_crat_char_learning_screen_21925350)
                        },
                        modifier = Modifier.size(42.dp),
                        tint = if (detail.isPlayable) audioPrimaryBlue else audioMutedText.copy(alpha = 0.45f),
                    )
                }
            }
            // The error line is composed only when the message has visible characters. An empty
            // message adds no row, so the Column's 4dp spacing is not spent on it.
            if (playback.errorMessage.isNotBlank()) {
                Text(
                    text = playback.errorMessage,
                    color = MaterialTheme.colorScheme.error,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // The row gets the resolved duration from above. For example, if the player reports
            // null or 0 and the book stores 180000, the row spans 180000 ms. The scrub key is the
            // book's uuid.
            MediaPlayerProgressRow(
                positionMilliseconds = playback.positionMilliseconds,
                durationMilliseconds = durationMilliseconds,
                enabled = detail.isPlayable,
                scrubKey = detail.uuid,
                onSeek = onSeek,
            )
        }
    }
}

/**
 * Only an exact 1.0f uses the resource label. Other rates get one decimal place with a US locale,
 * so the separator is always a dot: 0.8f becomes "0.8x" and 0.5f becomes "0.5x".
 */
fun cantoneseBookPlaybackRateLabel(rate: Float): String =
    if (rate == 1.0f) {
        AppStrings.get(R.string.learning_cantonese_book_player_bar_e7d0d15b)
    } else {
        "${String.format(java.util.Locale.US, "%.1f", rate)}x"
    }
