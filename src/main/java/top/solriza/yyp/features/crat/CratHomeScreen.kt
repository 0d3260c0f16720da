/*
 * Builds the CRAT home screen: a top bar with a back button over a grid of three cards, each
 * opening one learning area (characters, words, articles) through a primary and a secondary
 * action. CratHomeScreen lays out the grid and fills each CratEntryGroup with text and two route
 * strings; the group passes a route-bound lambda to each CratEntryAction, so a tap sends that
 * route to onOpenProductPath. The top-level color values are composable getters over AppColors
 * that the screen and its cards read during composition.
 */
package top.solriza.yyp.features.crat

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppColors
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar
import top.solriza.yyp.core.ui.YypAdaptiveBox
import top.solriza.yyp.core.ui.yypReadableWidth
import top.solriza.yyp.core.ui.yypScaledText

val cratPageBackground: Color
    @Composable get() = AppColors.pageBackground

val cratSurface: Color
    @Composable get() = AppColors.surface

val cratPrimaryText: Color
    @Composable get() = AppColors.primaryText

val cratPanelShape = RoundedCornerShape(8.dp)

val cratPanelBorder: Color
    @Composable get() = AppColors.subtleStroke

val cratBrandText: Color
    @Composable get() = AppColors.brandText

val cratMutedText: Color
    @Composable get() = AppColors.mutedBrandText

val cratPrimaryBlue: Color
    @Composable get() = AppColors.brand

val cratPrimaryWash: Color
    @Composable get() = AppColors.brandWash

val cratSecondaryWash: Color
    /**
     * Unlike the getters around it, this passes two literal colors straight to AppColors.dynamic
     * instead of reusing a named AppColors token; it is used as the fill of the non-primary entry
     * actions.
     */
    @Composable get() = AppColors.dynamic(Color(0xFFEEF6FF), Color(0xFF172235))

val CratWarningWash: Color
    @Composable get() = AppColors.warningSurface

val CratWarningBorder: Color
    @Composable get() = AppColors.warningStroke

val cratWarningText: Color
    @Composable get() = AppColors.warningText

val CratTertiaryIcon: Color
    @Composable get() = AppColors.tertiaryText

val cratFloatingBorder: Color
    /**
     * Like cratSecondaryWash, this mixes a semi-transparent white with a low-alpha white, chosen
     * per theme by AppColors.dynamic.
     */
    @Composable get() = AppColors.dynamic(Color.White.copy(alpha = 0.72f), Color(0x24FFFFFF))

/**
 * Stateless: it holds no state and only forwards events, calling onBack for the top-bar button and
 * onOpenProductPath with a fixed route string such as "/crat/word-bucket" when an entry action is
 * tapped.
 */
@Composable
fun CratHomeScreen(
    onBack: () -> Unit,
    onOpenProductPath: (String) -> Unit,
) {
    // The top bar takes the page background as its container color, so the bar and the content
    // area below it show the same color.
    Scaffold(
        containerColor = cratPageBackground,
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(AppStrings.get(R.string.learning_crat_app_6803a63e)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // Both the title and this content description are looked up through
                        // AppStrings.get with resource ids, not read directly from resources.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = AppStrings.get(R.string.learning_crat_app_f16974e8))
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = cratPageBackground)
            )
        }
    ) { paddingValues ->
        YypAdaptiveBox(
            modifier = Modifier
                .fillMaxSize()
                .background(cratPageBackground)
                .padding(paddingValues)
        ) { adaptive ->
            val columns = adaptive.adaptiveGridColumns(1, 2, 3, 3, 3)
            // The column count from adaptiveGridColumns is used as a fixed count, so with three
            // items, three columns put every card in one row, while two columns leave the article
            // card alone on a second row.
            LazyVerticalGrid(
                columns = GridCells.Fixed(columns),
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .yypReadableWidth(
                        adaptive,
                        mediumMaxWidth = 1040.dp,
                        expandedMaxWidth = 1040.dp,
                        largeMaxWidth = 1040.dp,
                        extraLargeMaxWidth = 1040.dp
                    )
                    .fillMaxSize(),
                contentPadding = PaddingValues(
                    horizontal = adaptive.pageHorizontalPadding,
                    vertical = 14.dp
                ),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                // Each item is one card; the order of these three items sets their order in the
                // grid, from start to end and row by row.
                item {
                    CratEntryGroup(
                        title = AppStrings.get(R.string.learning_crat_char_learning_screen_582c5006),
                        primaryTitle = AppStrings.get(R.string.learning_crat_home_screen_c81cdfaa),
                        primaryDescription = AppStrings.get(R.string.learning_crat_home_screen_65e3cd58),
                        secondaryTitle = AppStrings.get(R.string.learning_crat_home_screen_e12d6995),
                        secondaryDescription = AppStrings.get(R.string.learning_crat_home_screen_87c7fc98),
                        primaryRoute = "/crat/char-bucket",
                        secondaryRoute = "/crat/test?mode=char",
                        onOpenProductPath = onOpenProductPath
                    )
                }

                item {
                    CratEntryGroup(
                        title = AppStrings.get(R.string.learning_crat_home_screen_df99cc79),
                        primaryTitle = AppStrings.get(R.string.learning_crat_bucket_screens_fc2492da),
                        primaryDescription = AppStrings.get(R.string.learning_crat_home_screen_5d0de783),
                        secondaryTitle = AppStrings.get(R.string.learning_crat_home_screen_d5df84f1),
                        secondaryDescription = AppStrings.get(R.string.learning_crat_home_screen_a0eb280c),
                        primaryRoute = "/crat/word-bucket",
                        secondaryRoute = "/crat/test?mode=word",
                        onOpenProductPath = onOpenProductPath
                    )
                }

                item {
                    CratEntryGroup(
                        title = AppStrings.get(R.string.learning_crat_home_screen_69a06ce9),
                        primaryTitle = AppStrings.get(R.string.learning_crat_home_screen_ea892f35),
                        primaryDescription = AppStrings.get(R.string.learning_crat_home_screen_4013df31),
                        secondaryTitle = AppStrings.get(R.string.learning_crat_home_screen_ce859eea),
                        secondaryDescription = AppStrings.get(R.string.learning_crat_home_screen_212de2b6),
                        primaryRoute = "/crat/article",
                        secondaryRoute = "/crat/article-test",
                        onOpenProductPath = onOpenProductPath
                    )
                }
            }
        }
    }
}

/**
 * Renders one bordered card that holds a bold heading and two stacked actions. Each route is
 * captured in its own lambda, so the actions call the shared onOpenProductPath with a different
 * string.
 */
@Composable
private fun CratEntryGroup(
    title: String,
    primaryTitle: String,
    primaryDescription: String,
    secondaryTitle: String,
    secondaryDescription: String,
    primaryRoute: String,
    secondaryRoute: String,
    onOpenProductPath: (String) -> Unit
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        color = cratSurface,
        border = BorderStroke(1.dp, cratPanelBorder)
    ) {
        // The padding is 14dp horizontal and 16dp vertical, and every child is spaced 12dp apart.
        Column(
            modifier = Modifier.padding(14.dp, 16.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Font size and line height both pass through yypScaledText, so the heading keeps the
            // same 26:31 ratio at any scale.
            Text(
                text = title,
                fontSize = yypScaledText(26.sp),
                lineHeight = yypScaledText(31.sp),
                fontWeight = FontWeight.Bold,
                color = cratBrandText
            )
            // The primary action is always first and gets the brand wash and brand-blue arrow; the
            // secondary one below it uses the secondary wash and the tertiary icon color.
            CratEntryAction(
                title = primaryTitle,
                description = primaryDescription,
                primary = true,
                onClick = { onOpenProductPath(primaryRoute) }
            )
            CratEntryAction(
                title = secondaryTitle,
                description = secondaryDescription,
                primary = false,
                onClick = { onOpenProductPath(secondaryRoute) }
            )
        }
    }
}

/**
 * Renders one tappable row inside a card, showing a title, a one-line description and a trailing
 * arrow; primary only picks the fill and arrow colors, and onClick is the only behavior.
 */
@Composable
private fun CratEntryAction(
    title: String,
    description: String,
    primary: Boolean,
    onClick: () -> Unit
) {
    // The height is fixed at 72dp whatever the text size, and clickable sits on the Surface
    // modifier, so a tap anywhere on the row runs onClick.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(72.dp)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(10.dp),
        color = if (primary) cratPrimaryWash else cratSecondaryWash,
        border = BorderStroke(1.dp, cratPanelBorder)
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // weight(1f) gives the text column all the width the arrow and 12dp gap leave, which
            // keeps the arrow pinned to the end of the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = cratBrandText
                )
                // maxLines = 1 limits the description to a single line, so a long string cannot
                // add lines inside the fixed 72dp row.
                Text(
                    text = description,
                    style = MaterialTheme.typography.bodyMedium,
                    color = cratMutedText,
                    maxLines = 1
                )
            }
            // The arrow has a null content description, so accessibility services skip it and read
            // only the two texts.
            Icon(
                Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                tint = if (primary) cratPrimaryBlue else CratTertiaryIcon
            )
        }
    }
}
