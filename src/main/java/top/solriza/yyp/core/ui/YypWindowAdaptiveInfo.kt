/*
 * Turns a window's width and height in dp into size classes and derives layout values from them:
 * side padding, a cap on content width, grid column counts and whether a supporting pane fits.
 * Callers build an instance with from(), which buckets each dimension by fixed thresholds. The
 * getters and helpers then switch on the width class. Some checks compare width classes with >=,
 * so they rely on the enum's declaration order.
 */
package top.solriza.yyp.core.ui

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The constructor is internal, so code outside the module goes through from(), which keeps the
 * size classes matched to the measured dimensions.
 */
data class YypWindowAdaptiveInfo internal constructor(
    val maxWidth: Dp,
    val maxHeight: Dp,
    val widthSizeClass: YypWindowWidthSizeClass,
    val heightSizeClass: YypWindowHeightSizeClass,
) {
    val isNarrowWidth: Boolean
        get() = isYypNarrowViewport(maxWidth)

    val isCompactWidth: Boolean
        get() = widthSizeClass == YypWindowWidthSizeClass.Compact

    val isMediumWidth: Boolean
        get() = widthSizeClass == YypWindowWidthSizeClass.Medium

    /**
     * Compares by enum order, so Large and ExtraLarge also count as expanded.
     */
    val isExpandedWidth: Boolean
        get() = widthSizeClass >= YypWindowWidthSizeClass.Expanded

    val isAtLeastLargeWidth: Boolean
        get() = widthSizeClass >= YypWindowWidthSizeClass.Large

    val pageHorizontalPadding: Dp
        get() = when (widthSizeClass) {
            // Narrow compact windows take padding from YypUiMetrics for the exact width, and other
            // compact windows get a fixed 14dp.
            YypWindowWidthSizeClass.Compact -> if (isNarrowWidth) YypUiMetrics.forWidth(maxWidth).pageHorizontalPadding else 14.dp
            YypWindowWidthSizeClass.Medium -> 24.dp
            YypWindowWidthSizeClass.Expanded,
            YypWindowWidthSizeClass.Large,
            YypWindowWidthSizeClass.ExtraLarge,
            -> 32.dp
        }

    val pageMaxWidth: Dp?
        get() = when (widthSizeClass) {
            YypWindowWidthSizeClass.Compact -> null
            YypWindowWidthSizeClass.Medium -> 760.dp
            YypWindowWidthSizeClass.Expanded -> 1120.dp
            YypWindowWidthSizeClass.Large -> 1280.dp
            YypWindowWidthSizeClass.ExtraLarge -> 1440.dp
        }

    /**
     * Expanded starts at 840dp, so an 850dp window is expanded but gets no pane, while a 1000dp
     * window gets one.
     */
    val supportsSupportingPane: Boolean
        get() = isExpandedWidth && maxWidth >= 900.dp

    /**
     * A narrow viewport ignores compactPadding and uses pageHorizontalPadding, so the caller's
     * value applies only to compact windows that are not narrow.
     */
    fun resolvedHorizontalPadding(compactPadding: Dp): Dp {
        return when {
            isNarrowWidth -> pageHorizontalPadding
            isCompactWidth -> compactPadding
            else -> pageHorizontalPadding
        }
    }

    /**
     * The defaults match pageMaxWidth, so callers override only the classes they need.
     */
    fun contentMaxWidth(
        compactMaxWidth: Dp? = null,
        mediumMaxWidth: Dp = 760.dp,
        expandedMaxWidth: Dp = 1120.dp,
        largeMaxWidth: Dp = 1280.dp,
        extraLargeMaxWidth: Dp = 1440.dp,
    ): Dp? {
        return when (widthSizeClass) {
            YypWindowWidthSizeClass.Compact -> compactMaxWidth
            YypWindowWidthSizeClass.Medium -> mediumMaxWidth
            YypWindowWidthSizeClass.Expanded -> expandedMaxWidth
            YypWindowWidthSizeClass.Large -> largeMaxWidth
            YypWindowWidthSizeClass.ExtraLarge -> extraLargeMaxWidth
        }
    }

    fun adaptiveGridColumns(
        compactColumns: Int = 1,
        mediumColumns: Int = 2,
        expandedColumns: Int = 3,
        largeColumns: Int = 4,
        extraLargeColumns: Int = 4,
    ): Int {
        return when (widthSizeClass) {
            YypWindowWidthSizeClass.Compact -> compactColumns
            YypWindowWidthSizeClass.Medium -> mediumColumns
            YypWindowWidthSizeClass.Expanded -> expandedColumns
            YypWindowWidthSizeClass.Large -> largeColumns
            YypWindowWidthSizeClass.ExtraLarge -> extraLargeColumns
        }.coerceAtLeast(1)
    }

    companion object {
        fun from(maxWidth: Dp, maxHeight: Dp): YypWindowAdaptiveInfo {
            return YypWindowAdaptiveInfo(
                maxWidth = maxWidth,
                maxHeight = maxHeight,
                widthSizeClass = classifyWidth(maxWidth),
                heightSizeClass = classifyHeight(maxHeight),
            )
        }

        /**
         * Each upper bound is exclusive: 600dp is Medium, 1200dp is Large, and 1600dp or more is
         * ExtraLarge.
         */
        private fun classifyWidth(width: Dp): YypWindowWidthSizeClass {
            return when {
                width < 600.dp -> YypWindowWidthSizeClass.Compact
                width < 840.dp -> YypWindowWidthSizeClass.Medium
                width < 1200.dp -> YypWindowWidthSizeClass.Expanded
                width < 1600.dp -> YypWindowWidthSizeClass.Large
                else -> YypWindowWidthSizeClass.ExtraLarge
            }
        }

        private fun classifyHeight(height: Dp): YypWindowHeightSizeClass {
            return when {
                height < 480.dp -> YypWindowHeightSizeClass.Compact
                height < 900.dp -> YypWindowHeightSizeClass.Medium
                else -> YypWindowHeightSizeClass.Expanded
            }
        }
    }
}
