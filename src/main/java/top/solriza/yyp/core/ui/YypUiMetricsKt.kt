/*
 * Holds the thresholds that forWidth compares against. It also supplies metrics to composables
 * through a static composition local that defaults to Standard, so code outside any provider sees
 * full-size values. yypScaledText reads the current metrics and scales a text size by their
 * designScale.
 */
@file:JvmName("YypUiMetricsKt")

package top.solriza.yyp.core.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

internal const val NarrowDesignReferenceWidthDp = 360f

internal const val MinimumNarrowDesignScale = 0.8f

internal const val MaximumNarrowDesignScale = 0.9f

internal const val LargeTextScaleThreshold = 1.15f

/**
 * The bound is inclusive, so a width of exactly 320 dp counts as narrow.
 */
private val NarrowViewportMaxWidth = 320.dp

internal val LargeTextCompactMaxWidth = 360.dp

internal val LocalYypUiMetrics = staticCompositionLocalOf { YypUiMetrics.Standard }

/**
 * The finiteness check keeps infinite widths, such as from unbounded constraints, out of the
 * narrow branch.
 */
internal fun isYypNarrowViewport(maxWidth: Dp): Boolean = maxWidth.value.isFinite() && maxWidth <= NarrowViewportMaxWidth

@Composable
internal fun yypScaledText(value: TextUnit): TextUnit = LocalYypUiMetrics.current.scaledText(value)

/** The same scaling as [yypScaledText], written after the size: `17.sp.yypScaledText()`. */
@Composable
@JvmName("yypScaledTextOf")
internal fun TextUnit.yypScaledText(): TextUnit = yypScaledText(this)
