/*
 * Draws a circular play control from concentric layers stacked inside an 88 dp clickable box, and
 * picks the center content from the preparing and playing flags.
 */
package top.solriza.yyp.features.listening

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppColors

// Hero play button: a circular badge showing a progress indicator while
// preparing, otherwise a pause or play icon.
@Composable
internal fun ListeningHeroPlayButton(
    playing: Boolean,
    preparing: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // The outer box holds both the click target and the dimming. When enabled is false, the whole
    // stack fades to 45% opacity and clicks are ignored, so callers can keep the button visible
    // but inactive.
    Box(
        modifier = Modifier
            .size(88.dp)
            .alpha(if (enabled) 1f else 0.45f)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // Layers are drawn in declaration order, so this 84 dp tinted disc sits at the bottom,
        // leaving a 2 dp margin on each side of the 88 dp box.
        Box(
            modifier = Modifier
                .size(84.dp)
                .clip(CircleShape)
                .background(AppColors.brand.copy(alpha = 0.12f)),
        )
        // An 80 dp ring is drawn over the disc; it needs no clip because the border already
        // follows CircleShape.
        Box(
            modifier = Modifier
                .size(80.dp)
                .border(1.dp, AppColors.brand.copy(alpha = 0.20f), CircleShape)
        )
        // The solid 62 dp brand disc is drawn last, on top, and centers the spinner or icon.
        Box(
            modifier = Modifier
                .size(62.dp)
                .clip(CircleShape)
                .background(AppColors.brand),
            contentAlignment = Alignment.Center
        ) {
            // Branch order matters: preparing is checked first, so the spinner shows even when
            // playing is also true.
            when {
                preparing -> CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = Color.White,
                    strokeWidth = 2.5.dp,
                )
                // Pause shows while playing and play otherwise; the play arrow is sized 29 dp
                // against 27 dp for pause.
                playing -> Icon(
                    imageVector = Icons.Rounded.Pause,
                    contentDescription = AppStrings.get(R.string.media_130448bce675),
                    modifier = Modifier.size(27.dp),
                    tint = Color.White,
                )
                else -> Icon(
                    imageVector = Icons.Rounded.PlayArrow,
                    contentDescription = AppStrings.get(R.string.media_a661761ba755),
                    modifier = Modifier.size(29.dp),
                    tint = Color.White,
                )
            }
        }
    }
}
