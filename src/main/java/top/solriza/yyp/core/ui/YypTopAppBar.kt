/*
 * Wraps material3's centered top app bar and gives the app's bars a shared title style; the audio
 * list passes YypTopBarTitle as its title, with its own navigation icon and colors.
 */
package top.solriza.yyp.core.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

/**
 * The app's centered top bar: material3's, with the empty title and actions of
 * [ComposableSingletonsYypTopAppBarKt] as defaults.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CenterAlignedTopAppBar(
    title: @Composable () -> Unit = ComposableSingletonsYypTopAppBarKt.lambda_442979545,
    modifier: Modifier = Modifier,
    navigationIcon: @Composable () -> Unit = {},
    actions: @Composable RowScope.() -> Unit = ComposableSingletonsYypTopAppBarKt.lambda_1316516421,
    colors: TopAppBarColors = TopAppBarDefaults.centerAlignedTopAppBarColors(),
) {
    // Forwards every argument unchanged; the fully qualified name reaches the library composable
    // instead of calling this same-named function again.
    androidx.compose.material3.CenterAlignedTopAppBar(
        title = title,
        modifier = modifier,
        navigationIcon = navigationIcon,
        actions = actions,
        colors = colors,
    )
}

/** A top bar's title: one line, semibold, cut with an ellipsis. */
@Composable
fun YypTopBarTitle(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
) {
    // One line with an ellipsis keeps a long title from wrapping and making the bar taller;
    // Color.Unspecified lets the text take the bar's title content color.
    Text(
        text = text,
        modifier = modifier,
        color = color,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}
