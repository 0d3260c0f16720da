/*
 * Gives the learning-basics screens one palette of named colors, each behind a @Composable getter,
 * so it is read anew inside composition. Most entries forward to a shared AppColors role. The rest
 * pass two fixed colors to AppColors.dynamic, which chooses between them.
 */
package top.solriza.yyp.features.learningbasics

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import top.solriza.yyp.core.ui.AppColors

object LearningBasicsColors {
    val groupedBackground: Color
        @Composable get() = AppColors.groupedBackground

    val jyutpingBackground: Color
        /**
         * Unlike the forwarding entries, this pair is fixed here, so edits to AppColors never
         * reach it.
         */
        @Composable get() = AppColors.dynamic(Color(0xFFF6F4FB), Color(0xFF0D0F14))

    val surface: Color
        @Composable get() = AppColors.surface

    val secondarySurface: Color
        @Composable get() = AppColors.secondarySurface

    val border: Color
        /**
         * Borders take the shared subtleStroke role, so changing that role changes every border
         * using this color.
         */
        @Composable get() = AppColors.subtleStroke

    val separator: Color
        @Composable get() = AppColors.separator

    val primaryText: Color
        @Composable get() = AppColors.primaryText

    val secondaryText: Color
        @Composable get() = AppColors.secondaryText

    val tertiaryText: Color
        @Composable get() = AppColors.tertiaryText

    // The idle speaker icon on a sound card: as quiet as the tertiary text beside it.
    val iconMuted: Color
        /**
         * Reads the same role as tertiaryText, so the two stay equal unless one is remapped.
         */
        @Composable get() = AppColors.tertiaryText

    val brand: Color
        @Composable get() = AppColors.brand

    val segmentedTrack: Color
        @Composable get() = AppColors.dynamic(Color(0xFFEDEEF3), Color(0xFF2C2F38))

    val bottomBarBackground: Color
        @Composable get() = AppColors.glassSurface

    val bottomBarStroke: Color
        @Composable get() = AppColors.glassStroke

    val disabledSurface: Color
        /**
         * disabledSurface and disabledText are fixed pairs, so when changing either, check the
         * contrast between them.
         */
        @Composable get() = AppColors.dynamic(Color(0xFFF0F1F4), Color(0xFF252A33))

    val disabledText: Color
        @Composable get() = AppColors.dynamic(Color(0xFFD3D5DB), Color(0xFF3A4352))

    val positiveGreen: Color
        @Composable get() = AppColors.dynamic(Color(0xFF2E7D32), Color(0xFF4ADE80))

    val positiveGreenSurface: Color
        @Composable get() = AppColors.dynamic(Color(0xFFDDF8E4), Color(0xFF102A1C))

    // The play-times sheet's close button.
    val dangerRed: Color
        @Composable get() = AppColors.dynamic(Color(0xFFE53935), Color(0xFFFF6B6B))

    // The band behind the selected row of the play-times sheet.
    val stageBandNeutral: Color
        @Composable get() = AppColors.dynamic(Color(0xFFEFF1F6), Color(0xFF2A2F3A))
}
