/*
 * Picks a fixed palette of ten colors for ruby tokens. The choice depends on the dark-theme flag
 * read from the composition local and on the requested active style. Each call builds a new
 * RubyTokenColors from literal values, so callers must invoke it inside composition.
 */
package top.solriza.yyp.core.ruby

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import top.solriza.yyp.core.ui.LocalYypDarkTheme

object RubyTokenDefaults {
    @Composable
    fun colors(style: RubyTokenActiveStyle = RubyTokenActiveStyle.SURFACE): RubyTokenColors {
        // Only TEXT_ONLY changes the result. In each theme it replaces the sixth and seventh
        // colors with one shared fixed ARGB value, and every other style gets the default pair.
        val textOnly = style == RubyTokenActiveStyle.TEXT_ONLY
        val darkTheme = LocalYypDarkTheme.current

        return if (darkTheme) {
            RubyTokenColors(
                Color(0.95f, 0.7f, 0.38f),
                Color(0.36f, 0.8f, 0.96f),
                Color(1.0f, 0.58f, 0.57f),
                Color(0.7f, 0.76f, 0.86f),
                Color(0.88f, 0.93f, 1.0f),
                if (textOnly) Color(0xFF2DD4BF) else Color(0.55f, 0.7f, 1.0f),
                if (textOnly) Color(0xFF2DD4BF) else Color(0.78f, 0.86f, 1.0f),
                Color(1.0f, 0.73f, 0.34f),
                Color(0.16f, 0.23f, 0.35f),
                Color(0.24f, 0.15f, 0.08f),
            )
        } else {
            RubyTokenColors(
                Color(0.7f, 0.48f, 0.24f),
                Color(0.0f, 0.54f, 0.71f),
                Color(0.85f, 0.32f, 0.31f),
                Color(0.37f, 0.44f, 0.6f),
                Color(0.12f, 0.18f, 0.34f),
                if (textOnly) Color(0xFF0F766E) else Color(0.18f, 0.37f, 0.85f),
                if (textOnly) Color(0xFF0F766E) else Color(0.09f, 0.21f, 0.5f),
                Color(0.69f, 0.42f, 0.04f),
                Color(0.91f, 0.94f, 1.0f),
                Color(1.0f, 0.98f, 0.96f),
            )
        }
    }
}
