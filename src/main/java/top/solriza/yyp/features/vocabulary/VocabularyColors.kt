/*
 * Gives the vocabulary screens one palette to read from. Each property has a composable getter, so
 * its value is worked out during composition each time it is read, not stored when the object is
 * created. Most entries pass through shared AppColors tokens. The rest hand AppColors.dynamic a
 * pair of literal colors, and AppColors decides which of the two is returned.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import top.solriza.yyp.core.ui.AppColors

internal object VocabularyColors {
    val pageBackground: Color
        @Composable get() = AppColors.groupedBackground
    val surface: Color
        @Composable get() = AppColors.surface
    val secondarySurface: Color
        @Composable get() = AppColors.secondarySurface
    val fieldSurface: Color
        /**
         * Colors used only by this feature are given as pairs, so a change to one literal affects
         * only one side of the pair.
         */
        @Composable get() = AppColors.dynamic(Color(0xFFF7F7FA), Color(0xFF252A33))
    val segmentTrack: Color
        @Composable get() = AppColors.dynamic(Color(0xFFE9E9EE), Color(0xFF2C2F38))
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
    val brand: Color
        @Composable get() = AppColors.brand
    val brandDisabled: Color
        @Composable get() = AppColors.dynamic(Color(0xFFD1D1D6), Color(0xFF3A4352))
    val ringTrack: Color
        @Composable get() = AppColors.dynamic(Color(0xFF9FD0FF), Color(0x664FA3FF))
    val unmasteredAccent: Color
        @Composable get() = AppColors.dynamic(Color(0xFFFF9500), Color(0xFFFFB866))
    val successAccent: Color
        @Composable get() = AppColors.dynamic(Color(0xFF34C759), Color(0xFF30D158))
    val jyutpingAccent: Color
        /**
         * The second color here is the same literal as unmasteredAccent's second color, so in that
         * case the two accents look the same.
         */
        @Composable get() = AppColors.dynamic(Color(0xFFC06A18), Color(0xFFFFB866))
    val toneAccent: Color
        @Composable get() = AppColors.dynamic(Color(0xFFE5484D), Color(0xFFFF6B6B))
    val warningSurface: Color
        @Composable get() = AppColors.warningSurface
    val warningText: Color
        @Composable get() = AppColors.warningText
    val dangerSurface: Color
        @Composable get() = AppColors.dynamic(Color(0xFFFFF1F2), Color(0xFF3B111A))
    val floatingSurface: Color
        /**
         * The floating colors reuse the shared glass tokens, so changing those tokens also changes
         * these.
         */
        @Composable get() = AppColors.glassSurface
    val floatingStroke: Color
        @Composable get() = AppColors.glassStroke
}
