/*
 * Renders shared pieces of the home screen in Jetpack Compose: an inline message bar with a retry
 * action, a notice strip, a banner carousel, a recently-used row and a titled section container.
 * It also holds extension functions that map HomeEntryTone and HomeEntry values to colors,
 * gradients, icon resources and short titles. Banners flow from HomeBannerSection into
 * HomeBannerCard, which loads the image with Coil. While loading it shows HomeBannerPlaceholder,
 * and on error it shows HomeBannerFallback, which picks a CRAT layout or a generic one through
 * isCratBanner. Each composable reads LocalYypUiMetrics.current and passes most sizes through
 * metrics.scaled, while corner radii and border widths stay fixed dp.
 */
package top.solriza.yyp.features.home

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.GraphicEq
import androidx.compose.material.icons.rounded.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageContent

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppBusinessIconName
import top.solriza.yyp.core.ui.AppColors
import top.solriza.yyp.core.ui.LocalYypUiMetrics

/**
 * Shows a message with a retry button on one line; the caller owns the retry behaviour through
 * onRetry.
 */
@Composable
internal fun InlineMessageBar(
    message: String,
    onRetry: () -> Unit
) {
    val metrics = LocalYypUiMetrics.current
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        color = HomePalette.noticeBackground
    ) {
        Row(
            modifier = Modifier.padding(
                horizontal = metrics.scaled(14.dp),
                vertical = metrics.scaled(12.dp)
            ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the message all width left after the button is measured, so a long
            // message wraps instead of pushing the button out of the row.
            Text(
                text = message,
                modifier = Modifier.weight(1f),
                color = HomePalette.noticeText,
                style = MaterialTheme.typography.bodyMedium
            )
            // The button label comes from AppStrings. Its color is HomePalette.red, not the notice
            // text color.
            TextButton(onClick = onRetry) {
                Text(AppStrings.get(R.string.shell_d4ca56fbbc7c), color = HomePalette.red)
            }
        }
    }
}

/**
 * Pill-shaped notice strip. The notice's flags decide which parts are interactive:
 * canNavigateOnAndroid makes the title open the notice, and closeable adds a close button.
 */
@Composable
internal fun HomeNoticeBar(
    notice: HomeNotice,
    onOpen: () -> Unit,
    onClose: () -> Unit
) {
    val metrics = LocalYypUiMetrics.current
    // The Surface is transparent so the gradient drawn on the Row shows through. The CircleShape
    // and the 1dp border give the pill outline.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = CircleShape,
        color = Color.Transparent,
        border = BorderStroke(1.dp, HomePalette.glassStroke)
    ) {
        // The background is applied before heightIn and padding, so the gradient fills the whole
        // row including its padding. The minimum height is fixed dp (40 on narrow viewports, 44
        // otherwise) and is not scaled.
        Row(
            modifier = Modifier
                .background(
                    Brush.horizontalGradient(
                        listOf(HomePalette.noticeStart, HomePalette.noticeEnd)
                    )
                )
                .heightIn(min = if (metrics.isNarrowViewport) 40.dp else 44.dp)
                .padding(
                    start = metrics.scaled(9.dp),
                    end = metrics.scaled(if (notice.closeable) 4.dp else 10.dp)
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(metrics.scaled(28.dp))
                    .background(HomePalette.orange, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    Icons.Rounded.VolumeUp,
                    contentDescription = null,
                    modifier = Modifier.size(metrics.scaled(17.dp)),
                    tint = Color.White
                )
            }
            // clickable is applied after weight and before padding, so the tap area covers the
            // full remaining width including the 10dp side padding. When navigation is off, a bare
            // Modifier is chained, which adds nothing.
            Text(
                text = notice.title,
                modifier = Modifier
                    .weight(1f)
                    .then(
                        if (notice.canNavigateOnAndroid) {
                            Modifier.clickable(onClick = onOpen)
                        } else {
                            Modifier
                        }
                    )
                    .padding(horizontal = metrics.scaled(10.dp)),
                color = HomePalette.noticeText,
                style = MaterialTheme.typography.bodySmall,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // The chevron appears only for a navigable notice that has no close button. A notice
            // that is both navigable and closeable shows the close icon alone.
            if (notice.canNavigateOnAndroid && !notice.closeable) {
                Icon(
                    imageVector = Icons.Rounded.ChevronRight,
                    contentDescription = null,
                    modifier = Modifier.size(metrics.scaled(18.dp)),
                    tint = HomePalette.noticeText.copy(alpha = 0.58f)
                )
            }
            if (notice.closeable) {
                // The close target is a fixed 30x40 dp box, not scaled, and it is marked with
                // Role.Button for accessibility. Only the icon inside it scales.
                Box(
                    modifier = Modifier
                        .size(width = 30.dp, height = 40.dp)
                        .clickable(role = Role.Button, onClick = onClose),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        Icons.Rounded.Close,
                        contentDescription = AppStrings.get(R.string.shell_07e18dffb826),
                        modifier = Modifier.size(metrics.scaled(15.dp)),
                        tint = HomePalette.noticeText.copy(alpha = 0.7f)
                    )
                }
            }
        }
    }
}

/**
 * Shows banners that pass isSpotlightDisplayable. With none it emits nothing, with one it shows a
 * single card, and with two or more it shows a pager with page dots.
 */
@Composable
internal fun HomeBannerSection(
    banners: List<HomeNotice>,
    onOpenBanner: (HomeNotice) -> Unit
) {
    val metrics = LocalYypUiMetrics.current
    val spotlightBanners = banners.filter { it.isSpotlightDisplayable }
    if (spotlightBanners.isEmpty()) return
    // A single banner skips the pager and the dots, so no pager state is created for it.
    if (spotlightBanners.size == 1) {
        HomeBannerCard(banner = spotlightBanners.first(), onOpenBanner = onOpenBanner)
        return
    }

    // The pageCount lambda reads spotlightBanners, so the page count follows the filtered list on
    // each recomposition.
    val pagerState = rememberPagerState(pageCount = { spotlightBanners.size })
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(metrics.scaled(100.dp)),
        contentAlignment = Alignment.TopStart
    ) {
        HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
            HomeBannerCard(banner = spotlightBanners[page], onOpenBanner = onOpenBanner)
        }
        // This is declared after the pager inside the same Box, so it draws on top of the cards,
        // anchored at the bottom center.
        Row(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = metrics.scaled(8.dp)),
            horizontalArrangement = Arrangement.spacedBy(metrics.scaled(5.dp)),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // One dot per banner. The current page is 14 wide and the others are 6. With three
            // banners and currentPage 1, the widths are 6, 14 and 6 (before scaling).
            spotlightBanners.indices.forEach { index ->
                val selected = pagerState.currentPage == index
                Box(
                    modifier = Modifier
                        .width(metrics.scaled(if (selected) 14.dp else 6.dp))
                        .height(metrics.scaled(6.dp))
                        .background(
                            color = if (selected) Color.White.copy(alpha = 0.92f) else Color.White.copy(alpha = 0.54f),
                            shape = CircleShape
                        )
                )
            }
        }
    }
}

/**
 * One tappable banner card of scaled 100dp height, the same height as the pager box, so single and
 * paged banners match. A tap passes the banner itself to onOpenBanner.
 */
@Composable
private fun HomeBannerCard(
    banner: HomeNotice,
    onOpenBanner: (HomeNotice) -> Unit
) {
    val metrics = LocalYypUiMetrics.current
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(metrics.scaled(100.dp))
            .clickable { onOpenBanner(banner) },
        shape = RoundedCornerShape(14.dp),
        color = HomePalette.softBlue,
        border = BorderStroke(1.dp, HomePalette.glassStroke)
    ) {
        // The image is cropped to fill the card. The loading, success and error slots swap the
        // placeholder, the loaded image and the fallback layout.
        SubcomposeAsyncImage(
            model = banner.imageUrl,
            contentDescription = banner.title.ifBlank { AppStrings.get(R.string.shell_d3e552ccdd47) },
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
            loading = {
                HomeBannerPlaceholder()
            },
            success = {
                SubcomposeAsyncImageContent()
            },
            error = {
                HomeBannerFallback(banner)
            }
        )
    }
}

/**
 * Gradient box with a centered AppStrings label. It is used as the loading slot of each banner
 * card.
 */
@Composable
internal fun HomeBannerPlaceholder() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.linearGradient(
                    listOf(HomePalette.bannerPlaceholderStart, HomePalette.bannerPlaceholderEnd)
                )
            ),
        contentAlignment = Alignment.Center
    ) {
        Text(
            AppStrings.get(R.string.shell_d3e552ccdd47),
            color = HomePalette.secondaryInk,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/**
 * Error-state content for a banner card: the CRAT layout when isCratBanner matches, otherwise a
 * generic card built from the banner title.
 */
@Composable
private fun HomeBannerFallback(banner: HomeNotice) {
    if (isCratBanner(banner)) {
        HomeCratBannerFallback()
    } else {
        HomeGenericBannerFallback(banner.title)
    }
}

/**
 * Fixed CRAT fallback content built only from resources and palette colors. It reads no field of
 * the banner.
 */
@Composable
private fun HomeCratBannerFallback() {
    val metrics = LocalYypUiMetrics.current
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.linearGradient(
                    listOf(
                        HomePalette.cratBannerStart,
                        HomePalette.cratBannerMiddle,
                        HomePalette.cratBannerEnd
                    )
                )
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // align(CenterStart) overrides the Box's TopStart default, so the column is centered
        // vertically on the left.
        Column(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(horizontal = metrics.scaled(28.dp)),
            verticalArrangement = Arrangement.spacedBy(metrics.scaled(7.dp)),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = AppStrings.get(R.string.shell_21fd57c71211),
                modifier = Modifier
                    .background(HomePalette.blue, CircleShape)
                    .padding(horizontal = metrics.scaled(11.dp), vertical = metrics.scaled(3.dp)),
                color = Color.White,
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.Bold
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(metrics.scaled(6.dp)),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = AppStrings.get(R.string.shell_ed49cd00e2a0),
                    color = HomePalette.ink,
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Black,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // This literal is not taken from AppStrings, so it is the same in every locale.
                Text(
                    text = "(CRAT)",
                    color = HomePalette.blue,
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Black
                )
            }
            // Four colored chips, each a scaled 28dp circle holding one AppStrings value.
            Row(
                horizontalArrangement = Arrangement.spacedBy(metrics.scaled(7.dp))
            ) {
                HomeCratBannerChip(AppStrings.get(R.string.shell_582c50066c2c), HomePalette.blue)
                HomeCratBannerChip(AppStrings.get(R.string.shell_df99cc7931e6), HomePalette.teal)
                HomeCratBannerChip(AppStrings.get(R.string.shell_69007df2b773), HomePalette.orange)
                HomeCratBannerChip(AppStrings.get(R.string.shell_637e55ffc3f1), HomePalette.purple)
            }
        }
    }
}

/**
 * A circle of the given color with centered white text. The text is not clipped or ellipsized, so
 * it must fit in the scaled 28dp.
 */
@Composable
private fun HomeCratBannerChip(text: String, color: Color) {
    val metrics = LocalYypUiMetrics.current
    Box(
        modifier = Modifier
            .size(metrics.scaled(28.dp))
            .background(color, CircleShape),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = Color.White,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.Black
        )
    }
}

/**
 * Generic error-state banner: an icon tile beside the banner title (or a default AppStrings title
 * when it is blank) and a fixed caption.
 */
@Composable
private fun HomeGenericBannerFallback(title: String) {
    val metrics = LocalYypUiMetrics.current
    Row(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.horizontalGradient(
                    listOf(HomePalette.bannerPlaceholderStart, HomePalette.genericBannerEnd)
                )
            )
            .padding(horizontal = metrics.scaled(18.dp)),
        horizontalArrangement = Arrangement.spacedBy(metrics.scaled(12.dp)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(metrics.scaled(42.dp))
                .background(HomePalette.blue, RoundedCornerShape(12.dp)),
            contentAlignment = Alignment.Center
        ) {
            Icon(Icons.Rounded.GraphicEq, contentDescription = null, tint = Color.White)
        }
        Column(verticalArrangement = Arrangement.spacedBy(metrics.scaled(4.dp))) {
            // The title allows at most two lines and ends with an ellipsis after that.
            Text(
                text = title.ifBlank { AppStrings.get(R.string.shell_d3e552ccdd47) },
                color = HomePalette.ink,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                text = AppStrings.get(R.string.shell_4c4b78bf9993),
                color = HomePalette.secondaryInk,
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}

// A banner counts as CRAT when its title, path or image URL mentions it.
private fun isCratBanner(notice: HomeNotice): Boolean {
    // The three fields are joined with spaces and lowercased before matching. The match is by
    // substring anywhere in the joined text, not by whole word. A path of "/CRAT/start" matches
    // through "crat".
    val source = (notice.title + " " + notice.path + " " + notice.imageUrl).lowercase()
    // Matches either the lowercase "crat" or the second fixed literal. Either one is enough.
    return source.contains("crat") || source.contains("\u6717\u8bfb\u6d4b\u8bd5")
}

/**
 * Card listing recent entries as icon tiles with short titles. Entries beyond the visible limit
 * are dropped, not scrolled to.
 */
@Composable
internal fun HomeRecentlyUsedSection(
    entries: List<HomeEntry>,
    onOpenEntry: (HomeEntry) -> Unit
) {
    val metrics = LocalYypUiMetrics.current
    // At most 4 entries on narrow viewports and 5 otherwise. With each column 64dp wide, 5 entries
    // take 320dp before scaling, plus the card's 28dp horizontal padding.
    val visibleLimit = if (metrics.isNarrowViewport) 4 else 5
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = HomePalette.glassSurface,
        border = BorderStroke(1.dp, HomePalette.glassStroke)
    ) {
        Column(
            modifier = Modifier.padding(
                horizontal = metrics.scaled(14.dp),
                vertical = metrics.scaled(14.dp)
            ),
            verticalArrangement = Arrangement.spacedBy(metrics.scaled(10.dp))
        ) {
            Text(
                AppStrings.get(R.string.shell_71265fc4cbe0),
                color = HomePalette.ink,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Black
            )
            // The row has no scrolling, so the visible limit is what keeps the tiles inside the
            // card. An empty list leaves only the heading.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                entries.take(visibleLimit).forEach { entry ->
                    Column(
                        modifier = Modifier
                            .width(metrics.scaled(64.dp))
                            .clickable { onOpenEntry(entry) },
                        verticalArrangement = Arrangement.spacedBy(metrics.scaled(6.dp)),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The tile background comes from the entry's tone through color(). The
                        // icon is resolved by businessIconResourceID and tinted white over it.
                        Box(
                            modifier = Modifier
                                .size(metrics.scaled(44.dp))
                                .background(entry.tone.color(), RoundedCornerShape(12.dp)),
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                painter = painterResource(entry.businessIconResourceID()),
                                contentDescription = null,
                                tint = Color.White,
                                modifier = Modifier.size(metrics.scaled(30.dp))
                            )
                        }
                        // Uses shortRecentTitle, so some ids get a shorter label here than
                        // displayTitle, centered and cut to two lines.
                        Text(
                            text = entry.shortRecentTitle(),
                            color = HomePalette.ink,
                            style = MaterialTheme.typography.labelSmall,
                            fontWeight = FontWeight.SemiBold,
                            textAlign = TextAlign.Center,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                }
            }
        }
    }
}

/**
 * Container for a titled group of home content. It draws a tinted card, an optional header with an
 * accent bar, and then the caller's content.
 */
@Composable
internal fun HomeEntrySection(
    title: String?,
    subtitle: String?,
    accentColor: Color,
    horizontalPadding: Dp = 8.dp,
    verticalPadding: Dp = 14.dp,
    contentSpacing: Dp = 14.dp,
    content: @Composable () -> Unit
) {
    val metrics = LocalYypUiMetrics.current
    // The fill is accentColor at 7% alpha, so the section takes its tint from the accent while
    // staying light.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = accentColor.copy(alpha = 0.07f),
        border = BorderStroke(1.dp, HomePalette.sectionStroke)
    ) {
        // The paddings and contentSpacing are scaled here, so callers pass unscaled dp values.
        Column(
            modifier = Modifier.padding(
                horizontal = metrics.scaled(horizontalPadding),
                vertical = metrics.scaled(verticalPadding)
            ),
            verticalArrangement = Arrangement.spacedBy(metrics.scaled(contentSpacing))
        ) {
            // A null title removes the whole header. The subtitle is then never shown, even when
            // it is non-null.
            if (title != null) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(metrics.scaled(8.dp)),
                    verticalAlignment = Alignment.Top
                ) {
                    // A vertical accent bar 4 wide and 30 tall, shifted down 2 so it lines up with
                    // the title text.
                    Box(
                        modifier = Modifier
                            .padding(top = metrics.scaled(2.dp))
                            .width(metrics.scaled(4.dp))
                            .height(metrics.scaled(30.dp))
                            .background(accentColor, CircleShape)
                    )
                    Column(verticalArrangement = Arrangement.spacedBy(metrics.scaled(3.dp))) {
                        Text(
                            text = title,
                            color = HomePalette.ink,
                            style = MaterialTheme.typography.titleLarge,
                            fontWeight = FontWeight.Black
                        )
                        if (subtitle != null) {
                            Text(
                                text = subtitle,
                                color = HomePalette.secondaryInk,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }
                }
            }
            // Content is placed after the header inside the same Column, so contentSpacing also
            // separates it from the header.
            content()
        }
    }
}

/**
 * Passes id, iconPreset, productPath and title to AppBusinessIconName.resolve and returns the
 * resourceID of the result for painterResource.
 */
internal fun HomeEntry.businessIconResourceID(): Int = AppBusinessIconName.resolve(
    id,
    iconPreset,
    productPath,
    title
).resourceID

/**
 * Solid tone color used for the recent-entry tiles and as the first stop of featureGradient. With
 * no else branch, the when must cover every tone, so a new tone does not compile until each
 * mapping here has a branch.
 */
internal fun HomeEntryTone.color(): Color = when (this) {
    HomeEntryTone.Blue -> Color(0xFF2480FA)
    HomeEntryTone.Indigo -> Color(0xFF526BE3)
    HomeEntryTone.Cyan -> Color(0xFF5EABFA)
    HomeEntryTone.Teal -> Color(0xFF45BCB8)
    HomeEntryTone.Orange -> Color(0xFFFF9626)
    HomeEntryTone.Purple -> Color(0xFF9B51DE)
}

@Composable
internal fun HomeEntryTone.textColor(): Color = when (this) {
    HomeEntryTone.Blue -> AppColors.dynamic(Color(0xFF2B61C4), Color(0xFFB8D6FF))
    HomeEntryTone.Indigo -> AppColors.dynamic(Color(0xFF4051AD), Color(0xFFC2CCFF))
    HomeEntryTone.Cyan -> AppColors.dynamic(Color(0xFF227AA8), Color(0xFFADE5FF))
    HomeEntryTone.Teal -> AppColors.dynamic(Color(0xFF216F6D), Color(0xFFADEFEB))
    HomeEntryTone.Orange -> AppColors.dynamic(Color(0xFFAF630A), Color(0xFFFFC76B))
    HomeEntryTone.Purple -> AppColors.dynamic(Color(0xFF6B359E), Color(0xFFE5BEFF))
}

/**
 * Two-stop list per tone. Each stop is chosen by AppColors.dynamic from a pair of fixed colors, so
 * this is also composable-only.
 */
@Composable
internal fun HomeEntryTone.cardGradient(): List<Color> = when (this) {
    HomeEntryTone.Blue -> listOf(
        AppColors.dynamic(Color(0xFFE3F0FF), Color(0xFF1A2947)),
        AppColors.dynamic(Color(0xFFF6FAFF), Color(0xFF142033))
    )
    HomeEntryTone.Indigo -> listOf(
        AppColors.dynamic(Color(0xFFEAEDFF), Color(0xFF23244D)),
        AppColors.dynamic(Color(0xFFF9F9FF), Color(0xFF171933))
    )
    HomeEntryTone.Cyan -> listOf(
        AppColors.dynamic(Color(0xFFE2F6FF), Color(0xFF142E42)),
        AppColors.dynamic(Color(0xFFF6FCFF), Color(0xFF102030))
    )
    HomeEntryTone.Teal -> listOf(
        AppColors.dynamic(Color(0xFFD9F7EF), Color(0xFF122E2A)),
        AppColors.dynamic(Color(0xFFF1FCF9), Color(0xFF0E2020))
    )
    HomeEntryTone.Orange -> listOf(
        AppColors.dynamic(Color(0xFFFFF0DB), Color(0xFF3D270F)),
        AppColors.dynamic(Color(0xFFFFFAF0), Color(0xFF261C12))
    )
    HomeEntryTone.Purple -> listOf(
        AppColors.dynamic(Color(0xFFF3E4FB), Color(0xFF301A44)),
        AppColors.dynamic(Color(0xFFFCF5FF), Color(0xFF201626))
    )
}

/**
 * Two fixed stops per tone that do not depend on composition, so it can be called outside a
 * composable.
 */
internal fun HomeEntryTone.toolGradient(): List<Color> = when (this) {
    HomeEntryTone.Blue -> listOf(Color(0xFF338AFA), Color(0xFF2166DB))
    HomeEntryTone.Indigo -> listOf(Color(0xFF6173EB), Color(0xFF4754B8))
    HomeEntryTone.Cyan -> listOf(Color(0xFF59B5FA), Color(0xFF2B8BCC))
    HomeEntryTone.Teal -> listOf(Color(0xFF4CC7BD), Color(0xFF288F87))
    HomeEntryTone.Orange -> listOf(Color(0xFFFFA037), Color(0xFFDC6D18))
    HomeEntryTone.Purple -> listOf(Color(0xFFA45BE5), Color(0xFF7436AF))
}

/**
 * Starts from color(). Blue, Teal, Orange and Purple end on the same color at 82% alpha, while
 * Indigo and Cyan end on a separate fixed color. Blue gives [color(), color() at alpha 0.82].
 */
internal fun HomeEntryTone.featureGradient(): List<Color> = when (this) {
    HomeEntryTone.Blue -> listOf(color(), color().copy(alpha = 0.82f))
    HomeEntryTone.Indigo -> listOf(color(), Color(0xFF6478EB))
    HomeEntryTone.Cyan -> listOf(color(), Color(0xFF4792EA))
    HomeEntryTone.Teal -> listOf(color(), color().copy(alpha = 0.82f))
    HomeEntryTone.Orange -> listOf(color(), color().copy(alpha = 0.82f))
    HomeEntryTone.Purple -> listOf(color(), color().copy(alpha = 0.82f))
}

/**
 * Only the ids "crat" and "video" map to dedicated AppStrings labels. Every other id, including an
 * unknown one, uses displayTitle.
 */
internal fun HomeEntry.shortRecentTitle(): String = when (id) {
    "crat" -> AppStrings.get(R.string.shell_63cbbc7aa6a5)
    "video" -> AppStrings.get(R.string.shell_8dcaa54be8e0)
    else -> displayTitle
}
