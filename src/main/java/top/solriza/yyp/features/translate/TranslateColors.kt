/*
 * Supplies the colors for the translate screens through @Composable getters, so they can only be
 * read from composable code. Some getters choose between two fixed colors through
 * AppColors.dynamic, and the rest forward to shared AppColors entries.
 */
package top.solriza.yyp.features.translate

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import top.solriza.yyp.core.ui.AppColors

internal object TranslateColors {
    val pageBackground: Color
        @Composable get() = AppColors.dynamic(Color(0xFFF6F4FB), Color(0xFF0D0F14))

    /**
     * Reads pageBackground, so the sheet always matches the page color.
     */
    val sheetBackground: Color
        @Composable get() = pageBackground

    val surface: Color
        @Composable get() = AppColors.surface

    val secondarySurface: Color
        @Composable get() = AppColors.secondarySurface

    /**
     * stateSurface and inputDisabledSurface share their first color and differ only in their
     * second.
     */
    val stateSurface: Color
        @Composable get() = AppColors.dynamic(Color(0xFFF8FAFC), Color(0xFF20242D))

    val inputDisabledSurface: Color
        @Composable get() = AppColors.dynamic(Color(0xFFF8FAFC), Color(0xFF252A33))

    val segmentedTrack: Color
        @Composable get() = AppColors.dynamic(Color(0xFFE9E7ED), Color(0xFF2C2F38))

    val primaryText: Color
        @Composable get() = AppColors.primaryText

    val secondaryText: Color
        @Composable get() = AppColors.secondaryText

    val tertiaryText: Color
        @Composable get() = AppColors.tertiaryText

    val separator: Color
        @Composable get() = AppColors.separator

    val subtleStroke: Color
        @Composable get() = AppColors.subtleStroke

    /**
     * disabledButton and disabledContent are a pair: the content color is darker than the button
     * in the first value and lighter in the second.
     */
    val disabledButton: Color
        @Composable get() = AppColors.dynamic(Color(0xFFE5E7EB), Color(0xFF334155))

    val disabledContent: Color
        @Composable get() = AppColors.dynamic(Color(0xFFB7BCC5), Color(0xFF64748B))

    val warningText: Color
        @Composable get() = AppColors.warningText

    val warningSurface: Color
        @Composable get() = AppColors.warningSurface
}
