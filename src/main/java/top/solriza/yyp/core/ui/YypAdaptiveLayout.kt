/*
 * Measures the space a box has and turns it into YypWindowAdaptiveInfo. Content gets that info
 * from YypAdaptiveBox and can pass it to yypReadableWidth to cap its width.
 */
package top.solriza.yyp.core.ui

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The info comes from this box's own max constraints, not the full screen, so a box inside a
 * narrow pane reports that pane's size.
 */
@Composable
fun YypAdaptiveBox(
    modifier: Modifier = Modifier,
    content: @Composable BoxWithConstraintsScope.(YypWindowAdaptiveInfo) -> Unit
) {
    BoxWithConstraints(modifier = modifier) {
        val adaptiveInfo = YypWindowAdaptiveInfo.from(
            maxWidth = maxWidth,
            maxHeight = maxHeight
        )
        content(adaptiveInfo)
    }
}

/** 按窗口尺寸限制阅读型内容的最大宽度；没有上限时返回原 Modifier。 */
fun Modifier.yypReadableWidth(
    adaptiveInfo: YypWindowAdaptiveInfo,
    compactMaxWidth: Dp? = null,
    mediumMaxWidth: Dp = 760.dp,
    expandedMaxWidth: Dp = 1120.dp,
    largeMaxWidth: Dp = 1280.dp,
    extraLargeMaxWidth: Dp = 1440.dp
): Modifier {
    // A null from contentMaxWidth means there is no cap for this size, so the receiver is returned
    // unchanged.
    val maxWidth = adaptiveInfo.contentMaxWidth(
        compactMaxWidth = compactMaxWidth,
        mediumMaxWidth = mediumMaxWidth,
        expandedMaxWidth = expandedMaxWidth,
        largeMaxWidth = largeMaxWidth,
        extraLargeMaxWidth = extraLargeMaxWidth
    ) ?: return this
    // widthIn only caps the width: with 900dp available and a 760dp cap the content gets 760dp,
    // while 600dp stays 600dp.
    return this.widthIn(max = maxWidth)
}
