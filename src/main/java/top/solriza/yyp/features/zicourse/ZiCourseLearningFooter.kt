/*
 * Draws a bottom action bar of four equal-width colored buttons for a course learning screen, and
 * each button passes its tap to one of the caller's four callbacks. The public footer chooses
 * between a floating, width-capped pill dock and a flat full-width surface. It then hands a
 * compact flag to the shared action row. The row and each button read the narrow-viewport flag
 * from LocalYypUiMetrics and combine it with compact to pick padding, spacing, minimum height,
 * corner shape, icon size and text size. Button colors come from composable getters that ask
 * AppColors.dynamic to choose between two shades.
 */
package top.solriza.yyp.features.zicourse

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppColors
import top.solriza.yyp.core.ui.LocalYypUiMetrics
import top.solriza.yyp.core.ui.bottomDockContentPadding
import top.solriza.yyp.core.ui.yypScaledText

/**
 * The four callbacks are passed through unchanged to the matching buttons. The floating dock
 * always uses the compact layout, and the flat surface never does.
 */
@Composable
fun ZiCourseLearningFooter(
    floating: Boolean,
    onPlayWord: () -> Unit,
    onPlayTones: () -> Unit,
    onPlaySpelling: () -> Unit,
    onExam: () -> Unit
) {
    if (floating) {
        // BoxWithConstraints is needed because its maxWidth drives the dock fraction below, and
        // navigationBarsPadding lifts the dock clear of the system navigation bar.
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(vertical = 12.dp),
            contentAlignment = Alignment.Center
        ) {
            // Caps the floating dock width on wide screens.
            val maxDockWidth = if (maxWidth >= 900.dp) 820.dp else 720.dp
            // Dp divided by Dp gives a plain Float. For example, maxWidth 600dp gives 720/600 =
            // 1.2, which is clamped to 1f so the dock fills the width, while maxWidth 1000dp gives
            // 820/1000 = 0.82. A zero maxWidth divides to infinity and is also clamped to 1f.
            val dockFraction = (maxDockWidth / maxWidth)
                .coerceAtMost(1f)
            // A 999dp corner radius is far larger than half the dock height, so both ends come out
            // fully round.
            Surface(
                modifier = Modifier.fillMaxWidth(dockFraction),
                shape = RoundedCornerShape(999.dp),
                color = AppColors.glassSurface,
                tonalElevation = 0.dp,
                shadowElevation = 18.dp,
                border = BorderStroke(1.dp, AppColors.glassStroke)
            ) {
                ZiCourseLearningFooterActions(
                    compact = true,
                    onPlayWord = onPlayWord,
                    onPlayTones = onPlayTones,
                    onPlaySpelling = onPlaySpelling,
                    onExam = onExam
                )
            }
        }
    } else {
        // The flat variant has no width cap, rounded shape or border, only a lighter 6dp shadow.
        Surface(
            color = ZiCourseSurface,
            tonalElevation = 0.dp,
            shadowElevation = 6.dp
        ) {
            ZiCourseLearningFooterActions(
                compact = false,
                onPlayWord = onPlayWord,
                onPlayTones = onPlayTones,
                onPlaySpelling = onPlaySpelling,
                onExam = onExam
            )
        }
    }
}

@Composable
private fun ZiCourseLearningFooterActions(
    compact: Boolean,
    onPlayWord: () -> Unit,
    onPlayTones: () -> Unit,
    onPlaySpelling: () -> Unit,
    onExam: () -> Unit
) {
    // The flag is read once here and passed down, so the row and every button size themselves from
    // the same value.
    val narrowViewport = LocalYypUiMetrics.current.isNarrowViewport
    // Compact is checked before narrowness, so a floating dock on a narrow screen still gets 14dp
    // rather than 8dp.
    val horizontalPadding = when {
        compact -> 14.dp
        narrowViewport -> 8.dp
        else -> 16.dp
    }
    val verticalPadding = if (narrowViewport) 8.dp else 12.dp
    // The non-compact path hands its padding to bottomDockContentPadding, passing the vertical
    // value for both of the last two arguments.
    val contentPadding = if (compact) {
        PaddingValues(horizontal = horizontalPadding, vertical = verticalPadding)
    } else {
        bottomDockContentPadding(
            horizontalPadding,
            verticalPadding,
            verticalPadding
        )
    }
    // Each button applies weight(1f), so the four buttons split the width left after spacing
    // equally, whatever their titles.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(contentPadding),
        horizontalArrangement = Arrangement.spacedBy(
            if (compact || narrowViewport) {
                8.dp
            } else {
                10.dp
            }
        ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Left to right, the buttons map to word, tones, spelling and exam. Titles are looked up
        // by resource id through AppStrings.get on every composition.
        ZiCourseFooterButton(
            title = AppStrings.get(R.string.learning_zi_course_learning_footer_23ea3a39),
            icon = Icons.AutoMirrored.Filled.VolumeUp,
            backgroundColor = ziCourseLearningFooterRed,
            onClick = onPlayWord,
            compact = compact,
            narrowViewport = narrowViewport
        )
        ZiCourseFooterButton(
            title = AppStrings.get(R.string.learning_zi_course_learning_footer_610e73f8),
            icon = Icons.Filled.GraphicEq,
            backgroundColor = ziCourseLearningFooterPink,
            onClick = onPlayTones,
            compact = compact,
            narrowViewport = narrowViewport
        )
        ZiCourseFooterButton(
            title = AppStrings.get(R.string.learning_zi_course_learning_footer_7a9ffe59),
            icon = Icons.Filled.PlayArrow,
            backgroundColor = ziCourseLearningFooterGreen,
            onClick = onPlaySpelling,
            compact = compact,
            narrowViewport = narrowViewport
        )
        ZiCourseFooterButton(
            title = AppStrings.get(R.string.learning_zi_course_learning_footer_0b5d7ed5),
            icon = Icons.Filled.CheckCircle,
            backgroundColor = ziCourseLearningFooterOrangeRed,
            onClick = onExam,
            compact = compact,
            narrowViewport = narrowViewport
        )
    }
}

/**
 * The RowScope receiver is what makes weight available, so this button can only be placed inside a
 * Row.
 */
@Composable
private fun RowScope.ZiCourseFooterButton(
    title: String,
    icon: ImageVector,
    backgroundColor: Color,
    onClick: () -> Unit,
    compact: Boolean,
    narrowViewport: Boolean
) {
    // Narrowness takes precedence over compact for the minimum height: narrow gives 48dp,
    // otherwise compact gives 42dp and the rest get 50dp. The clickable modifier sits on the
    // Surface, so its whole area responds to taps.
    Surface(
        modifier = Modifier
            .weight(1f)
            .defaultMinSize(minHeight = if (narrowViewport) 48.dp else if (compact) 42.dp else 50.dp)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(if (narrowViewport) 16.dp else 999.dp),
        color = backgroundColor,
        tonalElevation = 0.dp,
        shadowElevation = 0.dp
    ) {
        // Narrow viewports stack the icon above the title.
        if (narrowViewport) {
            // Padding here stays small and fixed because the narrow row already runs tight on
            // width.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = 4.dp,
                        vertical = 5.dp
                    ),
                verticalArrangement = Arrangement.spacedBy(2.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                ZiCourseFooterButtonContent(icon, compact, narrowViewport, title)
            }
        } else {
            // The side-by-side layout scales its padding with compact, trimming it to 8 by 10dp
            // inside the floating dock.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = if (compact) 8.dp else 10.dp,
                        vertical = if (compact) 10.dp else 14.dp
                    ),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                ZiCourseFooterButtonContent(icon, compact, narrowViewport, title)
            }
        }
    }
}

/**
 * Emits the icon and title straight into the caller's Column or Row, so the same content serves
 * both the stacked and the side-by-side layouts.
 */
@Composable
private fun ZiCourseFooterButtonContent(
    icon: ImageVector,
    compact: Boolean,
    narrowViewport: Boolean,
    title: String
) {
    // The description is null because the title text beside the icon already labels the button.
    Icon(
        imageVector = icon,
        contentDescription = null,
        modifier = Modifier.size(
            when {
                narrowViewport -> 18.dp
                compact -> 13.dp
                else -> 16.dp
            }
        ),
        tint = Color.White
    )
    // The 4dp start gap applies only in the side-by-side layout, since stacked content needs no
    // horizontal separation. One line with ellipsis keeps long titles from growing the button.
    // Font size is 12sp when narrow or compact, and 14sp otherwise.
    Text(
        text = title,
        modifier = Modifier.padding(start = if (narrowViewport) 0.dp else 4.dp),
        color = Color.White,
        fontSize = yypScaledText(if (narrowViewport || compact) 12.sp else 14.sp),
        fontWeight = FontWeight.SemiBold,
        lineHeight = yypScaledText(if (narrowViewport) 13.sp else if (compact) 15.sp else 17.sp),
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}

/**
 * Each color getter is composable because AppColors.dynamic is called during composition, and it
 * runs again on every read.
 */
private val ziCourseLearningFooterRed: Color
    @Composable get() = AppColors.dynamic(
        Color(0xFFFF4D4F),
        Color(0xFFFF6F86)
    )

private val ziCourseLearningFooterPink: Color
    @Composable get() = AppColors.dynamic(
        Color(0xFFFF2D55),
        Color(0xFFFF6B9C)
    )

private val ziCourseLearningFooterGreen: Color
    @Composable get() = AppColors.dynamic(
        Color(0xFF34C759),
        Color(0xFF30D158)
    )

private val ziCourseLearningFooterOrangeRed: Color
    @Composable get() = AppColors.dynamic(
        Color(0xFFFF3B30),
        Color(0xFFFF8A66)
    )
