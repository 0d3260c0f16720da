/*
 * Supplies the home screen's colours and alpha values as composable getters, so each read must
 * happen during composition and resolves against the current theme. Most entries pick a fixed
 * light or dark colour through AppColors.dynamic, some pass a shared AppColors value through
 * unchanged, and three alpha values read LocalYypDarkTheme directly. Nothing is stored, so every
 * access recomputes its value.
 */
package top.solriza.yyp.features.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import top.solriza.yyp.core.ui.AppColors
import top.solriza.yyp.core.ui.LocalYypDarkTheme

// Each themed colour is given as a light variant followed by a dark variant.
internal object HomePalette {
    val pageBackgroundStart: Color
        @Composable get() = AppColors.dynamic(Color(0xffcce8ff), Color(0xff0a1424))
    val pageBackgroundMiddle: Color
        @Composable get() = AppColors.dynamic(Color(0xffedf9ff), Color(0xff0f1a29))
    val pageBackgroundEnd: Color
        @Composable get() = AppColors.dynamic(Color(0xfff8fcff), Color(0xff141c2b))
    /**
     * A dark theme draws the background image at 0.16 opacity, dimming it to about a sixth, while
     * a light theme shows it fully opaque.
     */
    val backgroundImageAlpha: Float
        @Composable get() {
            val dark = LocalYypDarkTheme.current
            return if (dark) 0.16f else 1f
        }
    /**
     * These getters only forward AppColors values, so editing AppColors also changes its other
     * readers.
     */
    val ink: Color
        @Composable get() = AppColors.primaryText
    val secondaryInk: Color
        @Composable get() = AppColors.secondaryText
    val blue: Color
        @Composable get() = AppColors.brand
    val softBlue: Color
        @Composable get() = AppColors.brandWash
    val glassSurface: Color
        @Composable get() = AppColors.glassSurface
    val glassStroke: Color
        @Composable get() = AppColors.glassStroke
    /**
     * The top byte is alpha: 0xb3 gives about 70% white in the light theme, but 0x06 gives only
     * about 2% in the dark theme.
     */
    val sectionStroke: Color
        @Composable get() = AppColors.dynamic(Color(0xb3ffffff), Color(0x06ffffff))
    val cardStroke: Color
        @Composable get() = AppColors.dynamic(Color(0xe6ffffff), Color(0x05ffffff))
    val decorationCircle: Color
        @Composable get() = AppColors.dynamic(Color(0x40ffffff), Color(0x04ffffff))
    val decorationIconAlpha: Float
        @Composable get() {
            val dark = LocalYypDarkTheme.current
            return if (dark) 0.035f else 0.10f
        }
    /**
     * Tool cards get stronger decoration icons than other cards in both themes: 0.16 against 0.10
     * in the light theme, and 0.04 against 0.035 in the dark theme.
     */
    val toolDecorationIconAlpha: Float
        @Composable get() {
            val dark = LocalYypDarkTheme.current
            return if (dark) 0.04f else 0.16f
        }
    /**
     * Alpha rises from 0x47 (about 28%) in the light theme to 0x66 (40%) in the dark theme.
     */
    val disabled: Color
        @Composable get() = AppColors.dynamic(Color(0x477a8599), Color(0x667d8798))
    val quickPanelBackground: Color
        @Composable get() = AppColors.dynamic(Color(0xffd7ecff), Color(0xff17243a))
    val orange: Color
        @Composable get() = AppColors.dynamic(Color(0xffff9426), Color(0xffffad47))
    val yellow: Color
        @Composable get() = AppColors.dynamic(Color(0xffffc747), Color(0xffffd166))
    /**
     * noticeStart and noticeEnd are fixed gradient stops, while noticeBackground and noticeText
     * come from the shared warning colours.
     */
    val noticeStart: Color
        @Composable get() = AppColors.dynamic(Color(0xffffe8ab), Color(0xff4a3314))
    val noticeEnd: Color
        @Composable get() = AppColors.dynamic(Color(0xffffdb7a), Color(0xff5c3f14))
    val noticeBackground: Color
        @Composable get() = AppColors.warningSurface
    val noticeText: Color
        @Composable get() = AppColors.warningText
    val teal: Color
        @Composable get() = AppColors.dynamic(Color(0xff45bcb8), Color(0xff6debe1))
    val purple: Color
        @Composable get() = AppColors.dynamic(Color(0xff9b51de), Color(0xffe5beff))
    val bannerPlaceholderStart: Color
        @Composable get() = AppColors.dynamic(Color(0xffeaf6ff), Color(0xff17283d))
    val bannerPlaceholderEnd: Color
        @Composable get() = AppColors.dynamic(Color(0xffd3e9ff), Color(0xff203753))
    val genericBannerEnd: Color
        @Composable get() = AppColors.dynamic(Color(0xffbfdfff), Color(0xff27486f))
    val cratBannerStart: Color
        @Composable get() = AppColors.dynamic(Color(0xfff5fcff), Color(0xff152235))
    val cratBannerMiddle: Color
        @Composable get() = AppColors.dynamic(Color(0xffd6ecff), Color(0xff1c3452))
    val cratBannerEnd: Color
        @Composable get() = AppColors.dynamic(Color(0xff62b3ff), Color(0xff245b91))
    /**
     * In the light theme this gradient runs from darker to lighter, and in the dark theme from
     * lighter to darker.
     */
    val ziCourseCardStart: Color
        @Composable get() = AppColors.dynamic(Color(0xffd4e8ff), Color(0xff1a2b45))
    val ziCourseCardEnd: Color
        @Composable get() = AppColors.dynamic(Color(0xffeef6ff), Color(0xff132033))
    val red: Color
        @Composable get() = AppColors.dynamic(Color(0xffff3b30), Color(0xffff453a))
}
