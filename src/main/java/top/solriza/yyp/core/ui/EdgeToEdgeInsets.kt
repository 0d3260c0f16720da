/*
 * Builds padding for bottom-docked content by adding the navigation bar's current insets to the
 * caller's margins on the start, end and bottom edges. The top margin is used as given.
 */
package top.solriza.yyp.core.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** 返回底部浮层内容的 PaddingValues，在左右与底部叠加导航栏安全区。 */
@Composable
fun bottomDockContentPadding(
    horizontal: Dp = 12.dp,
    top: Dp = 10.dp,
    bottom: Dp = 10.dp
): PaddingValues {
    // Start and end insets depend on layout direction, so a side navigation bar lands on the
    // correct edge in right-to-left layouts.
    val layoutDirection = LocalLayoutDirection.current
    val navigationPadding = WindowInsets.navigationBars.asPaddingValues()

    // Example with the defaults and a 48dp bottom bar with no side insets: start 12, top 10, end
    // 12, bottom 58.
    return PaddingValues(
        start = navigationPadding.calculateStartPadding(layoutDirection) + horizontal,
        top = top,
        end = horizontal + navigationPadding.calculateEndPadding(layoutDirection),
        bottom = bottom + navigationPadding.calculateBottomPadding()
    )
}
