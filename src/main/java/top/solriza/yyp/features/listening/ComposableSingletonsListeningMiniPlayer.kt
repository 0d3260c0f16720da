/*
 * Defines fixed composable lambdas as top-level vals, so each is built once and the same instance
 * can be passed to a content slot: two skip icons, a slider thumb and a lazy list spacer. None
 * keeps state of its own.
 */
package top.solriza.yyp.features.listening

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.SkipNext
import androidx.compose.material.icons.rounded.SkipPrevious
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.SliderState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppColors

/**
 * The label is read through AppStrings.get inside the lambda body, so it is looked up each time
 * the icon composes, not once when the val is created.
 */
internal val skipPreviousIcon: @Composable () -> Unit = {
    Icon(Icons.Rounded.SkipPrevious, contentDescription = AppStrings.get(R.string.media_e8fa515afe10))
}

/**
 * Uses the same string resource as nextButtonIcon, but keeps the default size and tint.
 */
internal val skipNextIcon: @Composable () -> Unit = {
    Icon(Icons.Rounded.SkipNext, contentDescription = AppStrings.get(R.string.media_bacea782a7dc))
}

/**
 * Ignores the SliderState it receives and draws a fixed 14 dp white circle with a 2 dp shadow and
 * a 1 dp brand border at 28% alpha. OptIn is needed because SliderState is experimental Material3
 * API.
 */
@Suppress("FunctionName")
@OptIn(ExperimentalMaterial3Api::class)
internal val dotSliderThumb: @Composable (SliderState) -> Unit = {
    Surface(Modifier.size(14.dp), CircleShape, Color.White, tonalElevation = 0.dp, shadowElevation = 2.dp, border = BorderStroke(1.dp, AppColors.brand.copy(alpha = 0.28f))) {}
}

/**
 * The LazyItemScope receiver lets this be passed directly as an item's content, adding 56 dp of
 * empty height.
 */
internal val listeningSpacerItem: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(56.dp))
}
