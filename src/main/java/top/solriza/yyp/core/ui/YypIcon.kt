/*
 * Maps the app's symbols to Material vector images and draws them through one composable, so
 * callers pick a YypSymbol instead of importing icons.
 */
package top.solriza.yyp.core.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** The symbols the app draws through [YypIcon]. */
enum class YypSymbol(val imageVector: ImageVector) {
    /**
     * The auto-mirrored arrow flips in right-to-left layouts.
     */
    Back(Icons.AutoMirrored.Filled.ArrowBack),
    Warning(Icons.Filled.Warning),
}

/**
 * Draws the symbol's vector; the tint defaults to the surrounding content color, and a null
 * contentDescription leaves the icon out of accessibility.
 */
@Composable
fun YypIcon(
    symbol: YypSymbol,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current,
) {
    Icon(
        imageVector = symbol.imageVector,
        contentDescription = contentDescription,
        modifier = modifier,
        tint = tint,
    )
}
