/*
 * Supplies the app's palette as composable getters that each pick a light or a dark color,
 * depending on the LocalYypDarkTheme composition local at the time of the read. Every property
 * goes through dynamic, so it can only be read inside composition. The flag comes from the nearest
 * provider, or is false when there is none. accentWash uses the same flag to derive a translucent
 * tint from any color. Because the local is static, changing the flag recomposes everything below
 * its provider, not only the readers.
 */
package top.solriza.yyp.core.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Holds no state. Each getter works out its color again on every read, so nothing is cached across
 * theme switches.
 */
object AppColors {
    val pageBackground: Color
        @Composable get() = dynamic(
            light = Color(0xFFF2F7FF),
            dark = Color(0xFF0D121C),
        )

    val groupedBackground: Color
        @Composable get() = dynamic(
            light = Color(0xFFF2F2F7),
            dark = Color(0xFF0D0F14),
        )

    val surface: Color
        @Composable get() = dynamic(
            light = Color.White,
            dark = Color(0xFF1C1C1E),
        )

    val secondarySurface: Color
        @Composable get() = dynamic(
            light = Color(0xFFF2F2F7),
            dark = Color(0xFF2C2C2E),
        )

    val primaryText: Color
        @Composable get() = dynamic(
            light = Color(0xFF111827),
            dark = Color(0xFFE5E7EB),
        )

    val secondaryText: Color
        @Composable get() = dynamic(
            light = Color(0xFF64748B),
            dark = Color(0xFFADB7C7),
        )

    val tertiaryText: Color
        @Composable get() = dynamic(
            light = Color(0xFF94A3B8),
            dark = Color(0xFF7D8798),
        )

    /**
     * separator and subtleStroke share the same light color and differ only in their dark values,
     * so changing one of them leaves the other unchanged.
     */
    val separator: Color
        @Composable get() = dynamic(
            light = Color(0xFFE0E7F5),
            dark = Color(0x1FFFFFFF),
        )

    val subtleStroke: Color
        @Composable get() = dynamic(
            light = Color(0xFFE0E7F5),
            dark = Color(0x24FFFFFF),
        )

    val glassSurface: Color
        @Composable get() = dynamic(
            light = Color(0xD1FFFFFF),
            dark = Color(0xD11F2633),
        )

    val glassStroke: Color
        @Composable get() = dynamic(
            light = Color(0xE6FFFFFF),
            dark = Color(0x0CFFFFFF),
        )

    val brand: Color
        @Composable get() = dynamic(
            light = Color(0xFF2480FA),
            dark = Color(0xFF5AA3FF),
        )

    /** A deeper brand blue for small glyphs on brandWash, where brand alone is too light. */
    val brandStrong: Color
        @Composable get() = dynamic(
            light = Color(0xFF1667D9),
            dark = Color(0xFF8CC0FF),
        )

    /** The accent for short highlighted labels, such as a warning tag beside a title. */
    val accent: Color
        @Composable get() = dynamic(
            light = Color(0xFFF97316),
            dark = Color(0xFFFFA94D),
        )

    /** Error and destructive text. */
    val red: Color
        @Composable get() = dynamic(
            light = Color(0xFFDC2626),
            dark = Color(0xFFFF6B6B),
        )

    val brandText: Color
        @Composable get() = dynamic(
            light = Color(0xFF1F2F57),
            dark = Color(0xFFE0EDFF),
        )

    val mutedBrandText: Color
        @Composable get() = dynamic(
            light = Color(0xFF667799),
            dark = Color(0xFFADBBD6),
        )

    val brandWash: Color
        @Composable get() = dynamic(
            light = Color(0xFFEAF2FF),
            dark = Color(0xFF1F2E47),
        )

    val brandWashPressed: Color
        @Composable get() = dynamic(
            light = Color(0xFFE6EEFF),
            dark = Color(0xFF293B59),
        )

    val warningSurface: Color
        @Composable get() = dynamic(
            light = Color(0xFFFFF7ED),
            dark = Color(0xFF3D2614),
        )

    val warningText: Color
        @Composable get() = dynamic(
            light = Color(0xFFB45309),
            dark = Color(0xFFFFB866),
        )

    val warningStroke: Color
        @Composable get() = dynamic(
            light = Color(0xFFFFD6A3),
            dark = Color(0x6BFF9E47),
        )

    val overlay: Color
        @Composable get() = dynamic(
            light = Color(0x6B0F172A),
            dark = Color(0x9E000000),
        )

    @Composable
    fun accentWash(color: Color): Color {
        // Reading the local ties the result to the current theme provider, so this can only be
        // called during composition.
        val isDark = LocalYypDarkTheme.current
        // copy keeps the RGB channels and replaces the alpha, so any alpha the input already had
        // is discarded. For example, brand becomes brand at 0.18 alpha in the dark theme and at
        // 0.08 in the light theme.
        return color.copy(alpha = if (isDark) 0.18f else 0.08f)
    }

    @Composable
    fun dynamic(light: Color, dark: Color): Color =
        if (LocalYypDarkTheme.current) dark else light
}
