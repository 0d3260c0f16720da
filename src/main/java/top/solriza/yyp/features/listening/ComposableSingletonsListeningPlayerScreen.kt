/*
 * Defines fixed composable lambdas as top-level vals for icon and label slots. Each reads its
 * localized text through AppStrings.get when it composes, so the vals themselves hold no text.
 */
package top.solriza.yyp.features.listening

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.QueueMusic
import androidx.compose.material.icons.rounded.MoreHoriz
import androidx.compose.material.icons.rounded.SkipNext
import androidx.compose.material.icons.rounded.SkipPrevious
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

/**
 * The description is passed by position as Icon's second parameter, contentDescription.
 */
internal val backIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Rounded.ArrowBack, AppStrings.get(R.string.media_11d024154013))
}

/**
 * Uses the same resource as moreText, so the icon's spoken label matches the visible text.
 */
internal val moreIcon: @Composable () -> Unit = {
    Icon(Icons.Rounded.MoreHoriz, contentDescription = AppStrings.get(R.string.media_da79adeb8175))
}

internal val moreText: @Composable () -> Unit = {
    Text(AppStrings.get(R.string.media_da79adeb8175))
}

/**
 * The RowScope receiver matches the content slot of Material3 buttons such as TextButton.
 */
@Suppress("FunctionName")
internal val textButtonLabelFirst: @Composable RowScope.() -> Unit = {
    Text(AppStrings.get(R.string.media_63bcba0de3e5))
}

@Suppress("FunctionName")
internal val textButtonLabelSecond: @Composable RowScope.() -> Unit = {
    Text(AppStrings.get(R.string.media_33246f6a5e5b))
}

/**
 * Tinted white explicitly, so it does not take the surrounding content color.
 */
internal val queueIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Rounded.QueueMusic, contentDescription = AppStrings.get(R.string.media_d319af5a7023), tint = Color.White)
}

/**
 * Uses the same resource as skipPreviousIcon, but is enlarged to 34 dp and tinted white.
 */
internal val previousButtonIcon: @Composable () -> Unit = {
    Icon(Icons.Rounded.SkipPrevious, contentDescription = AppStrings.get(R.string.media_e8fa515afe10), modifier = Modifier.size(34.dp), tint = Color.White)
}

internal val nextButtonIcon: @Composable () -> Unit = {
    Icon(Icons.Rounded.SkipNext, contentDescription = AppStrings.get(R.string.media_bacea782a7dc), modifier = Modifier.size(34.dp), tint = Color.White)
}
