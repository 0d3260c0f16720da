/*
 * Maps the color roles of the text-to-Jyutping screen onto shared AppColors values or onto color
 * pairs given to AppColors.dynamic. Every getter is composable and is evaluated on each read, so
 * these colors can only be read inside a composition.
 */
package top.solriza.yyp.features.texttojyutping

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import top.solriza.yyp.core.ui.AppColors

object TextToJyutpingColors {
    /**
     * This pair is specific to this page; it is passed to AppColors.dynamic rather than taken from
     * a shared token.
     */
    val pageBackground: Color @Composable get() = AppColors.dynamic(Color(0xFFF6F6F6), Color(0xFF0D0F14))
    val surface: Color @Composable get() = AppColors.surface
    val secondarySurface: Color @Composable get() = AppColors.secondarySurface
    /**
     * The field surface uses the plain surface color, and both fieldStroke and divider use
     * separator, so changing either shared token also changes its aliases.
     */
    val fieldSurface: Color @Composable get() = AppColors.surface
    val fieldStroke: Color @Composable get() = AppColors.separator
    val primaryText: Color @Composable get() = AppColors.primaryText
    val secondaryText: Color @Composable get() = AppColors.secondaryText
    val tertiaryText: Color @Composable get() = AppColors.tertiaryText
    val divider: Color @Composable get() = AppColors.separator
    val subtleStroke: Color @Composable get() = AppColors.subtleStroke
    val primaryBlue: Color @Composable get() = AppColors.brand
    val confirmGreen: Color @Composable get() = AppColors.dynamic(Color(0xFF07C160), Color(0xFF30D158))
    val dangerText: Color @Composable get() = AppColors.dynamic(Color(0xFFB91C1C), Color(0xFFFF6B6B))
    val warningText: Color @Composable get() = AppColors.warningText
    val warningSurface: Color @Composable get() = AppColors.warningSurface
    val actionSurface: Color @Composable get() = AppColors.brandWash
    val mutedActionSurface: Color @Composable get() = AppColors.dynamic(Color(0xFFF2F3F5), Color(0xFF242A33))
    val rubyText: Color @Composable get() = AppColors.dynamic(Color(0xFF1F2F57), Color(0xFFE0EDFF))
    /**
     * The polyphone ruby text has its own pair, separate from rubyText.
     */
    val rubyPolyphoneText: Color @Composable get() = AppColors.dynamic(Color(0xFFE91E3A), Color(0xFFFF6B8A))
}
