/*
 * Draws the player bar for an audio item in one of two layouts: a floating pill-shaped row, or a
 * docked panel whose padding keeps its controls above the system bottom inset. The public
 * composable settles on one duration. It then passes the same detail, playback controller and
 * callbacks to small private composables for the title, favorite, shadowing, settings, play/pause
 * and progress controls. Colors are composable getters, so each read inside composition resolves
 * the current light or dark value. Only the docked layout measures the bottom inset, through a
 * view-tree layout listener that is registered and removed along with that composition.
 */
package top.solriza.yyp.features.audio

import android.view.View
import android.view.ViewTreeObserver
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.PauseCircle
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppColors
import top.solriza.yyp.features.common.MediaPlayerPlaybackControlSlot
import top.solriza.yyp.features.common.MediaPlayerProgressRow

/**
 * A getter rather than a stored value, so every read inside composition yields the brand color in
 * force at that moment.
 */
internal val audioPlayerBlue: Color
    @Composable get() = AppColors.brand

/**
 * Used only for the favorite icon while the item is a favorite; otherwise that icon takes
 * audioPlayerBlue.
 */
private val audioPlayerFavoriteRed: Color
    @Composable get() = AppColors.dynamic(
        light = Color(0xFFE84F66),
        dark = Color(0xFFFF6F86),
    )

/**
 * Tint of the microphone icon in AudioContentShadowingButton.
 */
internal val audioPlayerShadowingGreen: Color
    @Composable get() = AppColors.dynamic(
        light = Color(0xFF34C759),
        dark = Color(0xFF30D158),
    )

/**
 * The docked panel uses this color at full opacity, while the floating pill uses it at 0.97 alpha.
 */
private val audioPlayerPanelBackground: Color
    @Composable get() = audioSurface

/**
 * Lower stop of the gradient strip above the docked panel: alpha 0x14 in light theme against 0x66
 * in dark, so the shade is much stronger on dark surfaces.
 */
private val audioPlayerTopShadow: Color
    @Composable get() = AppColors.dynamic(
        light = Color(0x14000000),
        dark = Color(0x66000000),
    )

private val audioPlayerTopDivider: Color
    @Composable get() = AppColors.separator

/**
 * Drawn as the 1dp outline of the floating pill only.
 */
private val audioPlayerFloatingBorder: Color
    @Composable get() = AppColors.dynamic(
        light = Color.White.copy(alpha = 0.72f),
        dark = Color(0x24FFFFFF),
    )

/**
 * Holds no state of its own: every callback is forwarded unchanged to a child control. A null
 * onShadowing removes the microphone button in both layouts, and floating chooses between the pill
 * row and the docked panel.
 */
@Composable
fun AudioContentPlayerBar(
    detail: AudioContentDetail,
    playback: AudioContentPlaybackController,
    statusLabel: String,
    favoriteState: AudioContentFavoriteState,
    favoriteLoading: Boolean,
    modifier: Modifier = Modifier,
    floating: Boolean = false,
    onFavorite: () -> Unit,
    onToggle: () -> Unit,
    onSeek: (Long) -> Unit,
    onSettings: () -> Unit,
    onShadowing: (() -> Unit)?,
    onStopStatus: () -> Unit,
) {
    // The controller's duration wins only when it is non-null and positive. For example, null or 0
    // falls back to the item's stored duration, say 180000, while 182500 from the controller is
    // used as is.
    val durationMilliseconds = playback.durationMilliseconds
        ?.takeIf { it > 0L }
        ?: detail.durationMilliseconds.toLong()
    if (floating) {
        // A 999dp corner radius is larger than half the bar's height, and corner sizes are scaled
        // down to fit the shape, so both ends come out as full semicircles.
        Surface(
            modifier = modifier.fillMaxWidth(),
            shape = RoundedCornerShape(999.dp),
            color = audioPlayerPanelBackground.copy(alpha = 0.97f),
            tonalElevation = 6.dp,
            shadowElevation = 12.dp,
            border = BorderStroke(1.dp, audioPlayerFloatingBorder),
        ) {
            // Sets the minimum touch target to 40dp so the 40dp icon buttons are not padded out to
            // the default larger size; the 48dp play button is unaffected.
            CompositionLocalProvider(LocalMinimumInteractiveComponentSize provides 40.dp) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 18.dp, vertical = 12.dp),
                ) {
                    // In the single-row layout the title is capped at 160dp, and the progress
                    // control takes whatever width remains between the title and the buttons.
                    AudioContentPlayerTitle(
                        detail = detail,
                        playback = playback,
                        modifier = Modifier.widthIn(max = 160.dp),
                    )
                    AudioContentPlayerProgress(
                        detail = detail,
                        playback = playback,
                        durationMilliseconds = durationMilliseconds,
                        statusLabel = statusLabel,
                        onSeek = onSeek,
                        onStopStatus = onStopStatus,
                        modifier = Modifier.weight(1f),
                    )
                    AudioContentFavoriteButton(
                        state = favoriteState,
                        loading = favoriteLoading,
                        onFavorite = onFavorite,
                    )
                    onShadowing?.let {
                        AudioContentShadowingButton(onClick = it)
                    }
                    AudioContentSettingsButton(onClick = onSettings)
                    AudioContentPlayButton(
                        detail = detail,
                        playback = playback,
                        onToggle = onToggle,
                    )
                }
            }
        }
    } else {
        // Called only in the docked branch, so the inset listener lives only while the bar is
        // docked; switching to floating removes it from composition and disposes it.
        val systemBottomInset = currentNavigationBarBottomPadding()
        Box(modifier = modifier.fillMaxWidth()) {
            // offset does not change layout size, so this 12dp strip is drawn just above the bar's
            // top edge and shades the content behind it without taking up space.
            Box(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .offset(y = (-12).dp)
                    .fillMaxWidth()
                    .height(12.dp)
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(
                                Color.Transparent,
                                audioPlayerTopShadow,
                            ),
                        ),
                    ),
            )
            // Both elevations are zero here, so the shadow comes only from the gradient strip and
            // the divider.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = audioPlayerPanelBackground,
                tonalElevation = 0.dp,
                shadowElevation = 0.dp,
            ) {
                CompositionLocalProvider(LocalMinimumInteractiveComponentSize provides 40.dp) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 14.dp)
                            .padding(top = 7.dp, bottom = 6.dp + systemBottomInset),
                    ) {
                        // In the docked layout the title takes all spare width in the top row, and
                        // the progress control gets its own full-width row below.
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            AudioContentPlayerTitle(
                                detail = detail,
                                playback = playback,
                                modifier = Modifier.weight(1f),
                            )
                            AudioContentFavoriteButton(
                                state = favoriteState,
                                loading = favoriteLoading,
                                onFavorite = onFavorite,
                            )
                            onShadowing?.let {
                                AudioContentShadowingButton(onClick = it)
                            }
                            AudioContentSettingsButton(onClick = onSettings)
                            AudioContentPlayButton(
                                detail = detail,
                                playback = playback,
                                onToggle = onToggle,
                            )
                        }
                        AudioContentPlayerProgress(
                            detail = detail,
                            playback = playback,
                            durationMilliseconds = durationMilliseconds,
                            statusLabel = statusLabel,
                            onSeek = onSeek,
                            onStopStatus = onStopStatus,
                        )
                    }
                }
            }
            // Declared after the Surface so it draws on top of the panel's top edge.
            Box(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(audioPlayerTopDivider),
            )
        }
    }
}

@Composable
private fun AudioContentPlayerTitle(
    detail: AudioContentDetail,
    playback: AudioContentPlaybackController,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // A blank title falls back to a localized default, so the single line is never empty.
        Text(
            text = detail.title.ifBlank { AppStrings.get(R.string.media_2c535edb02f5) },
            style = MaterialTheme.typography.labelMedium,
            color = audioBrandText,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The error line appears only while the controller reports a non-blank message.
        if (playback.errorMessage.isNotBlank()) {
            Text(
                text = playback.errorMessage,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.error,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

@Composable
private fun AudioContentFavoriteButton(
    state: AudioContentFavoriteState,
    loading: Boolean,
    onFavorite: () -> Unit,
) {
    // Disabled while loading, so taps made during a pending favorite change do not reach
    // onFavorite. The icon, description and tint all switch on the same isFavorite flag.
    IconButton(
        onClick = onFavorite,
        enabled = !loading,
        modifier = Modifier.size(40.dp),
    ) {
        Icon(
            imageVector = if (state.isFavorite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
            contentDescription = AppStrings.get(
                if (state.isFavorite) R.string.media_26acae04cf87 else R.string.media_d07cee786ae5,
            ),
            tint = if (state.isFavorite) audioPlayerFavoriteRed else audioPlayerBlue,
            modifier = Modifier.size(22.dp),
        )
    }
}

@Composable
private fun AudioContentSettingsButton(
    onClick: () -> Unit,
) {
    IconButton(
        onClick = onClick,
        modifier = Modifier.size(40.dp),
    ) {
        Icon(
            imageVector = Icons.Filled.Settings,
            contentDescription = AppStrings.get(R.string.media_bfbcd1cf00fb),
            tint = audioPlayerBlue,
            modifier = Modifier.size(22.dp),
        )
    }
}

@Composable
private fun AudioContentShadowingButton(
    onClick: () -> Unit,
) {
    IconButton(
        onClick = onClick,
        modifier = Modifier.size(40.dp),
    ) {
        Icon(
            imageVector = Icons.Filled.Mic,
            contentDescription = AppStrings.get(R.string.media_827fb78ad68e),
            tint = audioPlayerShadowingGreen,
            modifier = Modifier.size(22.dp),
        )
    }
}

@Composable
private fun AudioContentPlayButton(
    detail: AudioContentDetail,
    playback: AudioContentPlaybackController,
    onToggle: () -> Unit,
) {
    // Enabled only for playable items. The pause or play icon still follows isPlaying when
    // disabled, but then takes a muted tint at 45% alpha.
    IconButton(
        onClick = onToggle,
        enabled = detail.isPlayable,
        modifier = Modifier.size(48.dp),
    ) {
        Icon(
            imageVector = if (playback.isPlaying) Icons.Filled.PauseCircle else Icons.Filled.PlayCircle,
            contentDescription = AppStrings.get(
                if (playback.isPlaying) R.string.media_130448bce675 else R.string.media_21925350deba,
            ),
            tint = if (detail.isPlayable) audioPlayerBlue else audioMutedText.copy(alpha = 0.45f),
            modifier = Modifier.size(36.dp),
        )
    }
}

@Composable
private fun AudioContentPlayerProgress(
    detail: AudioContentDetail,
    playback: AudioContentPlaybackController,
    durationMilliseconds: Long,
    statusLabel: String,
    onSeek: (Long) -> Unit,
    onStopStatus: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The progress row is passed as the slot's content, and the slot receives statusLabel and
    // onStopStatus.
    MediaPlayerPlaybackControlSlot(
        statusLabel = statusLabel,
        onStopStatus = onStopStatus,
        modifier = modifier,
    ) {
        // Follows the same isPlayable rule as the play button. The position comes from the
        // controller, while the duration is the value resolved by the caller.
        MediaPlayerProgressRow(
            positionMilliseconds = playback.positionMilliseconds,
            durationMilliseconds = durationMilliseconds,
            enabled = detail.isPlayable,
            scrubKey = detail.uuid,
            onSeek = onSeek,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

// Tracks the bottom system inset of the hosting view, refreshed on every global layout pass.
@Composable
private fun currentNavigationBarBottomPadding(): Dp {
    val density = LocalDensity.current
    val view = LocalView.current
    // Keyed on the view, so a new host view starts over. The first value is read at once and is 0
    // if root insets are not yet available.
    var bottomInset by remember(view) {
        mutableIntStateOf(view.audioPlayerBottomInsetPixels())
    }

    DisposableEffect(view) {
        // Runs on every global layout. Writing an equal int to the state does not mark it changed,
        // so repeated passes with the same inset do not trigger recomposition.
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            bottomInset = view.audioPlayerBottomInsetPixels()
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(listener)
        // The posted task runs after the view is processed. It re-reads the inset and asks for
        // insets to be dispatched again, and the layout pass that follows is picked up by the
        // listener.
        view.post {
            bottomInset = view.audioPlayerBottomInsetPixels()
            ViewCompat.requestApplyInsets(view)
        }
        onDispose {
            // Calling into a ViewTreeObserver that is no longer alive throws
            // IllegalStateException, hence the check before removal.
            if (view.viewTreeObserver.isAlive) {
                view.viewTreeObserver.removeOnGlobalLayoutListener(listener)
            }
        }
    }
    // Converts pixels with the current density; for example 63px at density 2.625 becomes 24dp.
    return with(density) { bottomInset.toDp() }
}

// Largest bottom inset among the navigation bar, gesture areas and tappable elements, in pixels.
private fun View.audioPlayerBottomInsetPixels(): Int {
    // Root insets are null when the view is not attached, which gives an inset of 0.
    val rootWindowInsets = ViewCompat.getRootWindowInsets(this) ?: return 0
    // Navigation bars are measured ignoring visibility, so a hidden bar still reserves its height;
    // the other types use current insets. For example, a navigation bar of 0 with gesture areas of
    // 32 gives 32.
    return maxOf(
        rootWindowInsets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.navigationBars()).bottom,
        rootWindowInsets.getInsets(WindowInsetsCompat.Type.systemGestures()).bottom,
        rootWindowInsets.getInsets(WindowInsetsCompat.Type.mandatorySystemGestures()).bottom,
        rootWindowInsets.getInsets(WindowInsetsCompat.Type.tappableElement()).bottom,
    )
}
