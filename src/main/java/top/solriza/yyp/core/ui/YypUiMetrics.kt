/*
 * Works out the spacing, sizing and scale values the Compose UI uses for a given viewport width
 * and font scale. forWidth returns the shared Standard set for wider screens, changing only the
 * large-text flag, and builds a tighter set with derived scale factors once the width is 320 dp or
 * less. scaled and scaledText then apply those factors to single sizes: layout dimensions use
 * layoutScale and text uses designScale.
 */
package top.solriza.yyp.core.ui

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isUnspecified

internal data class YypUiMetrics(
    val isNarrowViewport: Boolean,
    val usesLargeTextLayout: Boolean,
    val designScale: Float,
    val layoutScale: Float,
    val pageHorizontalPadding: Dp,
    val panelContentPadding: Dp,
    val contentSpacing: Dp,
    val sectionSpacing: Dp,
    val topAppBarHeight: Dp,
    val rootNavigationHorizontalPadding: Dp,
    val rootNavigationInnerPadding: Dp,
    val rootNavigationHeight: Dp,
    val rootNavigationGap: Dp,
    val rootNavigationContentGap: Dp,
    val rootNavigationIconSize: Dp,
    val rootNavigationCornerRadius: Dp,
) {
    /**
     * layoutScale is capped at 1 by forWidth, so a scaled dimension is never larger than the value
     * passed in.
     */
    fun scaled(value: Dp): Dp = value * layoutScale

    /**
     * Unspecified sizes are passed through unchanged, so they stay unspecified instead of being
     * multiplied.
     */
    fun scaledText(value: TextUnit): TextUnit =
        if (value.isUnspecified) {
            value
        } else {
            value * designScale
        }

    companion object {
        val Standard: YypUiMetrics = YypUiMetrics(
            isNarrowViewport = false,
            usesLargeTextLayout = false,
            designScale = 1f,
            layoutScale = 1f,
            pageHorizontalPadding = 14.dp,
            panelContentPadding = 16.dp,
            contentSpacing = 12.dp,
            sectionSpacing = 18.dp,
            topAppBarHeight = 64.dp,
            rootNavigationHorizontalPadding = 16.dp,
            rootNavigationInnerPadding = 18.dp,
            rootNavigationHeight = 72.dp,
            rootNavigationGap = 12.dp,
            rootNavigationContentGap = 24.dp,
            rootNavigationIconSize = 26.dp,
            rootNavigationCornerRadius = 28.dp,
        )

        fun forWidth(maxWidth: Dp, fontScale: Float = 1f): YypUiMetrics {
            // Both conditions must hold: a font scale of 1.3 at 400 dp leaves this false, and so
            // does 1.1 at 300 dp.
            val usesLargeTextLayout = fontScale > LargeTextScaleThreshold &&
                maxWidth <= LargeTextCompactMaxWidth
            // Widths above 320 dp, and non-finite widths, keep every Standard dimension and both
            // scales at 1.
            if (!isYypNarrowViewport(maxWidth)) {
                return if (usesLargeTextLayout) {
                    Standard.copy(usesLargeTextLayout = true)
                } else {
                    Standard
                }
            }

            // Width relative to 360 dp, clamped to 0.8..0.9: 300 dp gives 0.833, 320 dp gives
            // 0.889, and 250 dp gives 0.694, which is raised to 0.8.
            val designScale = (maxWidth.value / NarrowDesignReferenceWidthDp)
                .coerceIn(MinimumNarrowDesignScale, MaximumNarrowDesignScale)
            // Font scales below 1 count as 1, and the product is capped at 1. At 300 dp with
            // fontScale 1.1, layout uses 0.917 while text keeps 0.833.
            val layoutScale = (designScale * fontScale.coerceAtLeast(1f)).coerceAtMost(1f)

            return YypUiMetrics(
                isNarrowViewport = true,
                usesLargeTextLayout = usesLargeTextLayout,
                designScale = designScale,
                layoutScale = layoutScale,
                pageHorizontalPadding = 10.dp,
                panelContentPadding = 12.dp,
                contentSpacing = 9.dp,
                sectionSpacing = 14.dp,
                topAppBarHeight = if (usesLargeTextLayout) 64.dp else 52.dp,
                rootNavigationHorizontalPadding = 8.dp,
                rootNavigationInnerPadding = 6.dp,
                rootNavigationHeight = if (usesLargeTextLayout) 72.dp else 64.dp,
                rootNavigationGap = 8.dp,
                rootNavigationContentGap = 16.dp,
                rootNavigationIconSize = 22.dp,
                rootNavigationCornerRadius = 24.dp,
            )
        }
    }
}
