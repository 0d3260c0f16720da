/*
 * Draws two pieces of the Jyutping basics screen: the inside of a sound card, and a bottom bar
 * that can float or be docked. Both read sizes from a YypUiMetrics instance, so padding, text and
 * icons scale together. The bottom bar only chooses a container and its padding. Its buttons,
 * error text and check-in come from JyutpingBasicsBottomBarContent, which gets the same state and
 * callbacks in both layouts. The capsule shape is shared at file level and used only by the
 * floating layout.
 */
package top.solriza.yyp.features.learningbasics

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.StopCircle
import androidx.compose.material.icons.outlined.PlayCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.settings.ContentScriptMode
import top.solriza.yyp.core.ui.LocalYypUiMetrics
import top.solriza.yyp.core.ui.YypUiMetrics
import top.solriza.yyp.core.ui.bottomDockContentPadding

/**
 * The 999.dp radius is far larger than half the bar's height, so Compose shrinks the corners to
 * fit and the bar ends up with fully round, pill-shaped ends at any height.
 */
private val capsuleShape = RoundedCornerShape(999.dp)

/**
 * Draws the card's centred column: the romanisation, then the Hanzi for the current script mode,
 * then a play or stop icon. The caller owns the playing state and passes it in as isPlaying.
 */
@Composable
private fun JyutpingSoundCardContent(
    metrics: YypUiMetrics,
    item: JyutpingLessonItem,
    mode: ContentScriptMode,
    isPlaying: Boolean,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = metrics.scaled(8.dp), vertical = metrics.scaled(14.dp)),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Longer syllables get smaller text so they stay on the single allowed line. A roman of
        // three or more characters such as "aai" uses 34.sp, while "aa" uses 38.sp. The line
        // height stays at a scaled 40.sp either way.
        Text(
            text = item.roman,
            color = LearningBasicsColors.primaryText,
            fontSize = metrics.scaledText(if (item.roman.length >= 3) 34.sp else 38.sp),
            textAlign = TextAlign.Center,
            lineHeight = metrics.scaledText(40.sp),
            maxLines = 1,
            style = MaterialTheme.typography.displaySmall,
        )
        Spacer(Modifier.height(metrics.scaled(5.dp)))
        // The card does not pick the characters; item.displayHanzi works them out from mode.
        Text(
            text = item.displayHanzi(mode),
            color = secondaryText,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            maxLines = 1,
            style = MaterialTheme.typography.titleLarge,
        )
        Spacer(Modifier.height(metrics.scaled(7.dp)))
        // One isPlaying flag sets the icon, its accessibility label and its tint. While playing it
        // shows a filled stop icon in primaryBlue; otherwise an outlined play icon in the primary
        // text colour.
        Icon(
            imageVector = if (isPlaying) Icons.Filled.StopCircle else Icons.Outlined.PlayCircle,
            contentDescription = AppStrings.get(
                if (isPlaying) R.string.learning_crat_char_learning_screen_91c9b2b1 else R.string.learning_crat_char_learning_screen_21925350,
            ),
            modifier = Modifier.size(metrics.scaled(30.dp)),
            tint = if (isPlaying) primaryBlue else LearningBasicsColors.primaryText,
        )
    }
}

/**
 * Picks one of two layouts from useFloatingCapsule. Every other argument goes straight through to
 * the shared bar content.
 */
@Composable
internal fun JyutpingBasicsBottomBar(
    playTimes: Int,
    isContinuousPlaying: Boolean,
    playbackError: String,
    showCheckin: Boolean,
    useFloatingCapsule: Boolean,
    onSettingsTap: () -> Unit,
    onContinuousTap: () -> Unit,
    onCheckinTap: () -> Unit,
) {
    // Metrics come from the composition local, so this bar follows the screen's current scaling
    // without a parameter.
    val metrics = LocalYypUiMetrics.current
    if (useFloatingCapsule) {
        // navigationBarsPadding lifts the capsule above the system navigation bar. It also gets
        // scaled margins of 24dp on each side and 16dp below.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(
                    start = metrics.scaled(24.dp),
                    end = metrics.scaled(24.dp),
                    bottom = metrics.scaled(16.dp),
                ),
            contentAlignment = Alignment.Center,
        ) {
            // widthIn comes before fillMaxWidth, so the capsule fills the row only up to 720.dp.
            // On wider screens the Box centres it.
            Surface(
                modifier = Modifier
                    .widthIn(max = 720.dp)
                    .fillMaxWidth(),
                shape = capsuleShape,
                color = bottomBarBackground,
                tonalElevation = 0.dp,
                shadowElevation = 14.dp,
                border = BorderStroke(1.dp, LearningBasicsColors.bottomBarStroke),
            ) {
                JyutpingBasicsBottomBarContent(
                    playTimes = playTimes,
                    isContinuousPlaying = isContinuousPlaying,
                    playbackError = playbackError,
                    showCheckin = showCheckin,
                    onSettingsTap = onSettingsTap,
                    onContinuousTap = onContinuousTap,
                    onCheckinTap = onCheckinTap,
                    modifier = Modifier.padding(horizontal = metrics.scaled(18.dp), vertical = metrics.scaled(12.dp)),
                )
            }
        }
    } else {
        // The docked layout is a plain full-width surface with no shape, border or shadow.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = bottomBarBackground,
            tonalElevation = 0.dp,
        ) {
            JyutpingBasicsBottomBarContent(
                playTimes = playTimes,
                isContinuousPlaying = isContinuousPlaying,
                playbackError = playbackError,
                showCheckin = showCheckin,
                onSettingsTap = onSettingsTap,
                onContinuousTap = onContinuousTap,
                onCheckinTap = onCheckinTap,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        bottomDockContentPadding(
                            horizontal = if (metrics.isNarrowViewport) metrics.pageHorizontalPadding else 16.dp,
                            top = metrics.scaled(10.dp),
                            bottom = metrics.scaled(10.dp),
                        ),
                    ),
            )
        }
    }
}
