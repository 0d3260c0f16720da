package top.solriza.yyp.features.learningbasics

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import top.solriza.yyp.core.ui.AppColors

object LearningBasicsColors {
    val groupedBackground: Long
        @Composable get() = AppColors.groupedBackground

    val jyutpingBackground: Long
        /**
         * Shades unique to this feature are given here as pairs to AppColors.dynamic; the other
         * entries alias shared AppColors tokens, so editing those tokens changes these screens
         * too.
         */
        @Composable get() = AppColors.dynamic(Color(0xFFF6F4FB), Color(0xFF0D0F14))

    val surface: Long
        @Composable get() = AppColors.surface

    val secondarySurface: Long
        @Composable get() = AppColors.secondarySurface

    val border: Long
        @Composable get() = AppColors.subtleStroke

    val separator: Long
        @Composable get() = AppColors.separator

    val primaryText: Long
        @Composable get() = AppColors.primaryText

    val secondaryText: Long
        @Composable get() = AppColors.secondaryText

    val tertiaryText: Long
        @Composable get() = AppColors.tertiaryText

    val brand: Long
        @Composable get() = AppColors.brand

    val segmentedTrack: Long
        @Composable get() = AppColors.dynamic(Color(0xFFEDEEF3), Color(0xFF2C2F38))

    val bottomBarBackground: Long
        @Composable get() = AppColors.glassSurface

    val bottomBarStroke: Long
        @Composable get() = AppColors.glassStroke

    val disabledSurface: Long
        @Composable get() = AppColors.dynamic(Color(0xFFF0F1F4), Color(0xFF252A33))

    val disabledText: Long
        @Composable get() = AppColors.dynamic(Color(0xFFD3D5DB), Color(0xFF3A4352))

    val positiveGreen: Long
        @Composable get() = AppColors.dynamic(Color(0xFF2E7D32), Color(0xFF4ADE80))

    val positiveGreenSurface: Long
        @Composable get() = AppColors.dynamic(Color(0xFFDDF8E4), Color(0xFF102A1C))
}
