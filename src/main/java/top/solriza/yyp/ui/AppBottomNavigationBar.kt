/*
 * Draws a floating, rounded bottom bar that sits above the system navigation bar, with one
 * clickable icon-and-label cell per AppBottomItem. AppBottomNavigationBar sizes and pads the outer
 * Box from LocalYypUiMetrics and the navigation-bar insets, then fills the Row through
 * AppBottomFloatingNavigationItems. That helper uses isSelectedFor to match each item against the
 * current AppTab, which sets its color and font weight, and passes the tapped item to onItemClick.
 * The bar keeps no selection state of its own.
 */
package top.solriza.yyp.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import top.solriza.yyp.core.ui.AppColors
import top.solriza.yyp.core.ui.LocalYypUiMetrics

/**
 * Tint for the icon and label of the highlighted item; the gray below is used for every other
 * item.
 */
private val AppBottomSelectedColor = Color(0xFF007AFF)

private val AppBottomUnselectedColor = Color(0xFF8A8A8E)

/**
 * Applied to AppColors.surface so content behind the bar shows through slightly.
 */
private const val RootBottomFloatingSurfaceAlpha = 0.94f

/**
 * Caps the bar width on wide screens; narrower screens get the full width minus the horizontal
 * padding.
 */
private val RootBottomFloatingMaxWidth = 720.dp

@Composable
fun AppBottomNavigationBar(
    selectedTab: AppTab,
    onItemClick: (AppBottomItem) -> Unit,
) {
    val metrics = LocalYypUiMetrics.current
    // Gap plus the system navigation-bar inset, e.g. a 12.dp gap over a 24.dp inset lifts the bar
    // 36.dp; without the inset it would overlap the system bar.
    val bottomPadding =
        metrics.rootNavigationGap +
            WindowInsets.navigationBars
                .asPaddingValues()
                .calculateBottomPadding()

    val rootModifier =
        Modifier
            .fillMaxWidth()
            .padding(
                start = metrics.rootNavigationHorizontalPadding,
                end = metrics.rootNavigationHorizontalPadding,
                bottom = bottomPadding,
            )

    Box(
        modifier = rootModifier,
        contentAlignment = Alignment.Center,
    ) {
        // widthIn comes before fillMaxWidth, so the fill stops at 720.dp and the Box centers the
        // surface on wider screens.
        Surface(
            modifier =
                Modifier
                    .widthIn(
                        max = RootBottomFloatingMaxWidth,
                    )
                    .fillMaxWidth()
                    .height(metrics.rootNavigationHeight),
            shape = RoundedCornerShape(metrics.rootNavigationCornerRadius),
            color =
                AppColors.surface.copy(
                    alpha = RootBottomFloatingSurfaceAlpha,
                ),
            tonalElevation = 0.dp,
            shadowElevation = 8.dp,
            border =
                BorderStroke(
                    width = 1.dp,
                    color = AppColors.subtleStroke,
                ),
        ) {
            Row(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .padding(
                            horizontal = metrics.rootNavigationInnerPadding,
                        ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Called inside Row so that weight from RowScope is available to each cell.
                AppBottomFloatingNavigationItems(
                    selectedTab = selectedTab,
                    onItemClick = onItemClick,
                )
            }
        }
    }
}

@Composable
private fun RowScope.AppBottomFloatingNavigationItems(
    selectedTab: AppTab,
    onItemClick: (AppBottomItem) -> Unit,
) {
    val metrics = LocalYypUiMetrics.current

    // The order of entries sets the left-to-right order of the cells.
    AppBottomItem.entries.forEach { item ->
        val selected = item.isSelectedFor(selectedTab)
        val itemColor =
            if (selected) {
                AppBottomSelectedColor
            } else {
                AppBottomUnselectedColor
            }

        // Keyed on item and callback, so the same lambda is reused across recompositions until
        // onItemClick changes.
        val onClick =
            remember(
                item,
                onItemClick,
            ) {
                { onItemClick(item) }
            }

        // weight(1f) splits the row equally, e.g. 360.dp of inner width gives each of the four
        // cells 90.dp; fillMaxHeight makes the whole cell tappable.
        val itemModifier =
            Modifier
                .weight(1f)
                .fillMaxHeight()
                .clickable(onClick = onClick)

        Column(
            modifier = itemModifier,
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The title doubles as the content description, so the icon and the text carry the
            // same label.
            Icon(
                painter = painterResource(id = item.iconRes),
                contentDescription = item.title,
                modifier = Modifier.size(metrics.rootNavigationIconSize),
                tint = itemColor,
            )

            Text(
                text = item.title,
                color = itemColor,
                style = MaterialTheme.typography.labelMedium,
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
            )
        }
    }
}

// Translate and Checkin never map to a root tab, so they are never highlighted.
private fun AppBottomItem.isSelectedFor(selectedTab: AppTab): Boolean =
    when (this) {
        // Only Home and Profile can be highlighted, each when selectedTab is the AppTab of the
        // same name.
        AppBottomItem.Home -> selectedTab == AppTab.Home
        AppBottomItem.Translate -> false
        AppBottomItem.Checkin -> false
        AppBottomItem.Profile -> selectedTab == AppTab.Profile
    }
