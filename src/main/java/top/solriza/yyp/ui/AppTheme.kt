/*
 * Wraps app content in a theme that adapts to the width it is given. A full-size
 * BoxWithConstraints measures the available width, and YypUiMetrics turns that width and the font
 * scale into metrics. The metrics' designScale resizes the default Material typography. The dark
 * flag and the metrics are provided as composition locals, then MaterialTheme applies the chosen
 * color scheme and scaled typography to content.
 */
package top.solriza.yyp.ui

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.isUnspecified
import top.solriza.yyp.core.ui.LocalYypDarkTheme
import top.solriza.yyp.core.ui.LocalYypUiMetrics
import top.solriza.yyp.core.ui.YypUiMetrics

/**
 * Color roles not listed here keep the defaults that lightColorScheme supplies.
 */
private val appLightColorScheme = lightColorScheme(
    primary = Color(0xFF2563EB),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFE8F1FF),
    onPrimaryContainer = Color(0xFF0F172A),
    secondary = Color(0xFF0F766E),
    secondaryContainer = Color(0xFFE8F1FF),
    onSecondaryContainer = Color(0xFF0F172A),
    background = Color(0xFFF8FAFC),
    surface = Color.White,
    onSurface = Color(0xFF111827),
    surfaceContainer = Color.White,
)

/**
 * Overrides the same roles as the light scheme, so switching themes changes exactly the same
 * slots.
 */
private val appDarkColorScheme = darkColorScheme(
    primary = Color(0xFF8AB4FF),
    onPrimary = Color(0xFF082F49),
    primaryContainer = Color(0xFF1D4ED8),
    onPrimaryContainer = Color(0xFFEFF6FF),
    secondary = Color(0xFF5EEAD4),
    secondaryContainer = Color(0xFF115E59),
    onSecondaryContainer = Color(0xFFECFEFF),
    background = Color(0xFF0F172A),
    surface = Color(0xFF111827),
    onSurface = Color(0xFFE5E7EB),
    surfaceContainer = Color(0xFF1F2937),
)

/**
 * Default Material 3 type scale, used as the base that scaled() multiplies.
 */
private val appTypography = Typography()

@Composable
fun SolriZaTheme(
    darkTheme: Boolean = false,
    content: @Composable () -> Unit,
) {
    // maxWidth comes from the constraints of this box, so metrics follow the space the theme is
    // laid out in rather than the screen size.
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        val density = LocalDensity.current
        // Keyed on both inputs that forWidth reads; leaving one out would keep stale metrics when
        // it changes.
        val metrics = remember(maxWidth, density.fontScale) {
            YypUiMetrics.forWidth(maxWidth, density.fontScale)
        }
        // Keyed only on designScale, so a width change that leaves the scale unchanged reuses the
        // same Typography instance.
        val typography = remember(metrics.designScale) {
            appTypography.scaled(metrics.designScale)
        }

        // Providing these above MaterialTheme makes the dark flag and metrics readable by any
        // composable inside content.
        CompositionLocalProvider(
            LocalYypDarkTheme provides darkTheme,
            LocalYypUiMetrics provides metrics,
        ) {
            // The scheme follows only the darkTheme argument, which defaults to false; no system
            // setting is read here.
            MaterialTheme(
                colorScheme = if (darkTheme) appDarkColorScheme else appLightColorScheme,
                typography = typography,
                content = content,
            )
        }
    }
}

/**
 * Returns a copy in which all fifteen text styles are resized by scale, so a 16.sp size at scale
 * 1.2 becomes 19.2.sp. At scale 1 it returns the receiver itself and allocates nothing.
 */
private fun Typography.scaled(scale: Float): Typography {
    if (scale == 1f) return this

    // Only fontSize and lineHeight change; letter spacing, weight and the other fields keep their
    // copied values.
    fun TextStyle.scaledStyle(): TextStyle = copy(
        fontSize = fontSize.scale(scale),
        lineHeight = lineHeight.scale(scale),
    )

    return copy(
        displayLarge = displayLarge.scaledStyle(),
        displayMedium = displayMedium.scaledStyle(),
        displaySmall = displaySmall.scaledStyle(),
        headlineLarge = headlineLarge.scaledStyle(),
        headlineMedium = headlineMedium.scaledStyle(),
        headlineSmall = headlineSmall.scaledStyle(),
        titleLarge = titleLarge.scaledStyle(),
        titleMedium = titleMedium.scaledStyle(),
        titleSmall = titleSmall.scaledStyle(),
        bodyLarge = bodyLarge.scaledStyle(),
        bodyMedium = bodyMedium.scaledStyle(),
        bodySmall = bodySmall.scaledStyle(),
        labelLarge = labelLarge.scaledStyle(),
        labelMedium = labelMedium.scaledStyle(),
        labelSmall = labelSmall.scaledStyle(),
    )
}

// Keeps the unit type (sp or em); unspecified sizes stay unspecified.
private fun TextUnit.scale(scale: Float): TextUnit =
    if (isUnspecified) this else this * scale
