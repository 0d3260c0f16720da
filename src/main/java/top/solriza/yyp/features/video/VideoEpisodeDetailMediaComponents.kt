/*
 * Builds the media part of a video episode detail screen: a 16:9 player area and a bottom player
 * bar. Both read the same VideoEpisodePlaybackController and VideoEpisodeDetail, and both
 * recompose as their flags change. The player area gives a TextureView to the controller and
 * stacks a placeholder, a loading spinner and an audio-only badge over it, in that order. The bar
 * only reports user actions through its callbacks and never changes playback itself. Its progress
 * row falls back to the detail's duration until the controller reports one of its own.
 */
package top.solriza.yyp.features.video

import android.view.TextureView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.HourglassEmpty
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PauseCircle
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppColors
import top.solriza.yyp.core.ui.bottomDockContentPadding
import top.solriza.yyp.features.common.MediaPlayerPlaybackControlSlot
import top.solriza.yyp.features.common.MediaPlayerProgressRow
import top.solriza.yyp.features.common.mediaListBrandText
import top.solriza.yyp.features.common.mediaListMutedText
import top.solriza.yyp.features.common.mediaListPrimaryBlue
import top.solriza.yyp.features.common.mediaListSurface

/**
 * One shape is shared by the player clip, so its corners match other media surfaces that use
 * VideoDetailMediaShape.
 */
private val VideoDetailMediaShape = RoundedCornerShape(10.dp)

/**
 * A getter rather than a stored value, because mediaListSurface can only be read inside a
 * composition.
 */
private val VideoPlayerPanelBackground: Color
    @Composable get() = mediaListSurface

/**
 * AppColors.dynamic picks between the two colors, presumably light and dark theme. The second,
 * darker shadow (0.58 alpha against 0.12) keeps the fade above the bar visible on a dark panel.
 */
private val VideoPlayerShadow: Color
    @Composable get() = AppColors.dynamic(Color.Black.copy(alpha = 0.12f), Color.Black.copy(alpha = 0.58f))

/**
 * The favorite tint is resolved per composition through AppColors.dynamic, like the shadow above.
 */
private val VideoFavoriteRed: Color
    @Composable get() = AppColors.dynamic(Color(0xFFE05260), Color(0xFFFF6F86))

@Composable
internal fun VideoEpisodePlayerSection(
    detail: VideoEpisodeDetail,
    playback: VideoEpisodePlaybackController
) {
    // Later children of this Box draw over earlier ones. The TextureView sits at the bottom, then
    // the placeholder, then the dimming spinner layer, and the audio-only badge is on top.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(16f / 9f)
            .clip(VideoDetailMediaShape)
            .background(Color.Black),
        contentAlignment = Alignment.TopStart
    ) {
        // TextureView 始终挂载；未就绪、需要 VIP 或仅音频播放时由占位图覆盖。
        AndroidView(
            factory = { context ->
                TextureView(context).also(playback::attach)
            },
            modifier = Modifier.fillMaxSize(),
            update = playback::attach,
            onRelease = playback::detach
        )
        // The placeholder hides the video whenever any of the three conditions holds. For example,
        // a ready, non-VIP video stream shows the video. A ready audio-only stream shows the
        // placeholder with audioOnly true. A stream that is not ready yet shows it with audioOnly
        // false.
        if (!playback.isReady || detail.needVip || playback.usingAudioOnly) {
            // audioOnly is passed as true only once the controller is ready, so an audio-only
            // fallback that is still preparing does not show the audio label early.
            VideoEpisodeVideoPlaceholder(detail = detail, audioOnly = playback.usingAudioOnly && playback.isReady)
        }

        // The spinner is drawn over a translucent black layer and does not depend on readiness, so
        // it can cover the placeholder or a frozen video frame.
        if (playback.isPreparing) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.28f)),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(color = Color.White)
            }
        }

        // The condition matches the placeholder's audioOnly argument, so the badge and the
        // placeholder label change together.
        if (playback.usingAudioOnly && playback.isReady) {
            // The RoundedCornerShape(50) uses 50 percent corners, which gives a pill shape around
            // the padded label.
            Text(
                text = AppStrings.get(R.string.media_2c535edb02f5),
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(12.dp)
                    .background(mediaListPrimaryBlue.copy(alpha = 0.92f), androidx.compose.foundation.shape.RoundedCornerShape(50))
                    .padding(horizontal = 10.dp, vertical = 5.dp),
                color = Color.White,
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}

@Composable
private fun VideoEpisodeVideoPlaceholder(
    detail: VideoEpisodeDetail,
    audioOnly: Boolean
) {
    // The placeholder fills the player box with a vertical gradient between two fixed colors.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(
                        Color(0xFF1B2746),
                        Color(0xFF0E1424)
                    )
                )
            ),
        contentAlignment = Alignment.Center
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // The VIP check comes first, so a VIP-only episode shows the lock icon even if it is
            // also audio-only.
            Icon(
                if (detail.needVip) Icons.Filled.Lock else Icons.Filled.PlayCircle,
                contentDescription = null,
                modifier = Modifier.size(48.dp),
                tint = Color.White.copy(alpha = 0.92f)
            )
            Text(
                text = when {
                    // The branch order is the rule: VIP beats audio-only, and audio-only beats the
                    // generic label.
                    detail.needVip -> AppStrings.get(R.string.media_7c801934b58b)
                    // detail.isAudioOnly also selects the audio label, so an audio-only episode
                    // shows it before the controller is ready.
                    audioOnly || detail.isAudioOnly -> AppStrings.get(R.string.media_2c535edb02f5)
                    else -> AppStrings.get(R.string.media_2b2cf47a4513)
                },
                color = Color.White.copy(alpha = 0.88f),
                style = MaterialTheme.typography.labelMedium
            )
        }
    }
}

/**
 * The loop label and its stop action are passed straight to MediaPlayerPlaybackControlSlot, and
 * every other user action leaves through a callback.
 */
@Composable
internal fun VideoEpisodePlayerBar(
    detail: VideoEpisodeDetail,
    playback: VideoEpisodePlaybackController,
    loopLabel: String,
    favoriteState: VideoEpisodeFavoriteState,
    favoriteLoading: Boolean,
    onFavorite: () -> Unit,
    onToggle: () -> Unit,
    onSeek: (Long) -> Unit,
    onSettings: () -> Unit,
    onStopLoop: () -> Unit
) {
    // A non-positive controller duration is treated as unknown. If the controller reports 0 and
    // the detail says 125000, the row uses 125000L. Once the controller reports 124870, that value
    // wins.
    val duration = playback.durationMilliseconds.takeIf { it > 0 } ?: detail.durationMilliseconds.toLong()
    Box(modifier = Modifier.fillMaxWidth()) {
        // This 12dp strip is aligned to the top of the outer Box and fades from transparent to the
        // shadow color, which stands in for the Surface's elevation shadow set to 0.dp.
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
                .height(12.dp)
                .background(Brush.verticalGradient(listOf(Color.Transparent, VideoPlayerShadow)))
        )
        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = VideoPlayerPanelBackground,
            shadowElevation = 0.dp
        ) {
            // The minimum touch size is lowered to 40dp, below Material's usual 48dp, so the 40dp
            // settings and favorite buttons are not padded larger. The play button still sets 48dp
            // itself.
            CompositionLocalProvider(LocalMinimumInteractiveComponentSize provides 40.dp) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottomDockContentPadding(horizontal = 14.dp, top = 7.dp, bottom = 6.dp)),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Weight 1f lets the title take the space left over by the fixed-size
                        // buttons, and it is cut to one line with an ellipsis. A blank title falls
                        // back to the same label as the generic placeholder.
                        Text(
                            text = detail.title.ifBlank { AppStrings.get(R.string.media_2b2cf47a4513) },
                            modifier = Modifier.weight(1f),
                            color = mediaListBrandText,
                            style = MaterialTheme.typography.labelMedium,
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        VideoPlayerPlayButton(detail = detail, playback = playback, onToggle = onToggle)
                        VideoPlayerSettingsButton(onSettings = onSettings)
                        VideoPlayerFavoriteButton(
                            favoriteState = favoriteState,
                            favoriteLoading = favoriteLoading,
                            onFavorite = onFavorite
                        )
                    }
                    // The progress row is the slot's content, and loopLabel with onStopLoop goes
                    // to the slot beside it.
                    MediaPlayerPlaybackControlSlot(
                        statusLabel = loopLabel,
                        onStopStatus = onStopLoop
                    ) {
                        // Seeking is enabled only for playable episodes. The episode's uuid is
                        // given as scrubKey, and onSeek receives the chosen position in
                        // milliseconds.
                        MediaPlayerProgressRow(
                            positionMilliseconds = playback.positionMilliseconds,
                            durationMilliseconds = duration,
                            enabled = detail.isPlayable,
                            scrubKey = detail.uuid,
                            onSeek = onSeek,
                            activeTrackColor = mediaListPrimaryBlue
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun VideoPlayerFavoriteButton(
    favoriteState: VideoEpisodeFavoriteState,
    favoriteLoading: Boolean,
    onFavorite: () -> Unit
) {
    // While favoriteLoading is true the button is disabled, so onFavorite cannot fire again until
    // the caller clears the flag.
    IconButton(
        onClick = onFavorite,
        modifier = Modifier.size(40.dp),
        enabled = !favoriteLoading
    ) {
        // The filled icon, its description and the red tint all follow favoriteState.isFavorite.
        // Otherwise the outline icon is shown in the primary blue.
        Icon(
            imageVector = if (favoriteState.isFavorite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
            contentDescription = if (favoriteState.isFavorite) AppStrings.get(R.string.media_26acae04cf87) else AppStrings.get(R.string.media_d07cee786ae5),
            modifier = Modifier.size(22.dp),
            tint = if (favoriteState.isFavorite) VideoFavoriteRed else mediaListPrimaryBlue
        )
    }
}

@Composable
private fun VideoPlayerSettingsButton(onSettings: () -> Unit) {
    // The content is the shared tuneIcon lambda, so unlike the other buttons this icon does not
    // change with any state.
    IconButton(
        onClick = onSettings,
        modifier = Modifier.size(40.dp),
        content = ComposableSingletonsVideoEpisodeDetailMediaComponents.tuneIcon
    )
}

@Composable
private fun VideoPlayerPlayButton(
    detail: VideoEpisodeDetail,
    playback: VideoEpisodePlaybackController,
    onToggle: () -> Unit
) {
    // The button is enabled by detail.isPlayable alone, so onToggle can still fire while the
    // controller is preparing.
    IconButton(
        onClick = onToggle,
        modifier = Modifier.size(48.dp),
        enabled = detail.isPlayable
    ) {
        // isPreparing is checked before isPlaying, so the hourglass wins even if both are true.
        // The hourglass is drawn at 22dp instead of 36dp, and an unplayable episode gets a faded
        // muted tint.
        Icon(
            imageVector = when {
                playback.isPreparing -> Icons.Filled.HourglassEmpty
                playback.isPlaying -> Icons.Filled.PauseCircle
                else -> Icons.Filled.PlayCircle
            },
            contentDescription = when {
                playback.isPreparing -> AppStrings.get(R.string.media_cc3ce6dfcb66)
                playback.isPlaying -> AppStrings.get(R.string.media_130448bce675)
                else -> AppStrings.get(R.string.media_21925350deba)
            },
            modifier = Modifier.size(if (playback.isPreparing) 22.dp else 36.dp),
            tint = if (detail.isPlayable) mediaListPrimaryBlue else mediaListMutedText.copy(alpha = 0.45f)
        )
    }
}
