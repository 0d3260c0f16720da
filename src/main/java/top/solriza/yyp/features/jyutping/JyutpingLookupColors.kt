/*
 * Bundles twelve Compose colors into one data class with value equality: page and surface
 * backgrounds, stroke and separator lines, three text tones, an accent and disabled states.
 */
package top.solriza.yyp.features.jyutping

import androidx.compose.ui.graphics.Color

internal data class JyutpingLookupColors(
    val pageBackground: Color,
    val surface: Color,
    val secondarySurface: Color,
    val stateSurface: Color,
    val stroke: Color,
    val separator: Color,
    val primaryText: Color,
    val secondaryText: Color,
    val tertiaryText: Color,
    val accent: Color,
    val disabledButton: Color,
    val disabledContent: Color
)
