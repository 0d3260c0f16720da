/*
 * Lays out home-screen cards from lists of HomeCardConfig and draws each one as a clickable tile
 * whose click passes that card's entry to onOpenEntry. The three public layouts split cards into
 * rows where each card has weight 1. The mixed layout pairs the non-Full cards and then stacks
 * Full cards at full width; the grid pairs every card; the banner layout uses a caller-given
 * column count. HomeConfiguredCard picks a renderer from the card's variant and size. Soft,
 * compact and media cards share HomeSoftCardContent for the icon and text, and soft and media
 * cards share HomeSoftCardDecoration for the background circle and faded icon. Most sizes and gaps
 * go through metrics.scaled from LocalYypUiMetrics, but corner radii and border widths do not.
 */
package top.solriza.yyp.features.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import top.solriza.yyp.core.ui.LocalYypUiMetrics

/**
 * Draws paired compact cards first and Full cards below them, so a Full card never shares a row
 * and always spans the width.
 */
@Composable
fun HomeFeatureMixedCards(
    cards: List<HomeCardConfig>,
    onOpenEntry: (HomeEntry) -> Unit
) {
    // Both filters keep input order, but every Full card moves after all compact cards. For
    // example, [Full A, B, C, D] gives the row B C, then the row D plus a spacer, then A at full
    // width.
    val compactCards = cards.filterNot { it.size == HomeCardSize.Full }
    val fullCards = cards.filter { it.size == HomeCardSize.Full }
    val metrics = LocalYypUiMetrics.current

    Column(verticalArrangement = Arrangement.spacedBy(metrics.scaled(10.dp))) {
        compactCards.chunked(2).forEach { rowCards ->
            Row(horizontalArrangement = Arrangement.spacedBy(metrics.scaled(10.dp))) {
                rowCards.forEach { card ->
                    HomeConfiguredCard(
                        modifier = Modifier.weight(1f),
                        config = card,
                        onOpenEntry = onOpenEntry
                    )
                }
                // A lone card in the last row would otherwise take the whole row through its
                // weight. The spacer with the same weight keeps that card at half width.
                if (rowCards.size == 1) Spacer(Modifier.weight(1f))
            }
        }
        fullCards.forEach { card ->
            HomeConfiguredCard(
                modifier = Modifier.fillMaxWidth(),
                config = card,
                onOpenEntry = onOpenEntry
            )
        }
    }
}

/**
 * Pairs every card regardless of size, so a Full card here gets half width like any other card;
 * HomeConfiguredCard still picks the full soft style for it from its size.
 */
@Composable
fun HomeGridCards(
    cards: List<HomeCardConfig>,
    onOpenEntry: (HomeEntry) -> Unit
) {
    val metrics = LocalYypUiMetrics.current

    Column(verticalArrangement = Arrangement.spacedBy(metrics.scaled(10.dp))) {
        cards.chunked(2).forEach { rowCards ->
            Row(horizontalArrangement = Arrangement.spacedBy(metrics.scaled(10.dp))) {
                rowCards.forEach { card ->
                    HomeConfiguredCard(
                        modifier = Modifier.weight(1f),
                        config = card,
                        onOpenEntry = onOpenEntry
                    )
                }
                if (rowCards.size == 1) Spacer(Modifier.weight(1f))
            }
        }
    }
}

@Composable
private fun HomeConfiguredCard(
    modifier: Modifier,
    config: HomeCardConfig,
    onOpenEntry: (HomeEntry) -> Unit
) {
    // Only the Soft variant checks size. Feature and Tool cards look the same whether or not they
    // are Full, and each branch captures config.entry for the click.
    when (config.variant) {
        HomeCardVariant.Feature -> HomeFeatureCard(
            modifier = modifier,
            config = config,
            onClick = { onOpenEntry(config.entry) }
        )

        HomeCardVariant.Soft -> {
            if (config.size == HomeCardSize.Full) {
                HomeSoftCard(
                    modifier = modifier,
                    config = config,
                    onClick = { onOpenEntry(config.entry) }
                )
            } else {
                HomeCompactSoftCard(
                    modifier = modifier,
                    config = config,
                    onClick = { onOpenEntry(config.entry) }
                )
            }
        }

        HomeCardVariant.Tool -> HomeToolCard(
            modifier = modifier,
            config = config,
            onClick = { onOpenEntry(config.entry) }
        )
    }
}

/**
 * Lays out media-style cards in rows of columns cards each. Vertical gaps (8) are smaller than
 * horizontal ones (10).
 */
@Composable
fun HomeBannerCards(
    cards: List<HomeCardConfig>,
    onOpenEntry: (HomeEntry) -> Unit,
    columns: Int = 1
) {
    val metrics = LocalYypUiMetrics.current
    // chunked throws IllegalArgumentException for a size below 1, so a zero or negative columns
    // value is treated as one column.
    val safeColumns = columns.coerceAtLeast(1)

    Column(verticalArrangement = Arrangement.spacedBy(metrics.scaled(8.dp))) {
        cards.chunked(safeColumns).forEach { rowCards ->
            Row(horizontalArrangement = Arrangement.spacedBy(metrics.scaled(10.dp))) {
                rowCards.forEach { card ->
                    HomeMediaCard(
                        modifier = Modifier.weight(1f),
                        config = card,
                        onClick = { onOpenEntry(card.entry) }
                    )
                }
                // Fills empty slots in a short last row with weighted spacers. With 3 columns and
                // 5 cards, the rows hold 3 and 2 cards, and the second row gets one spacer, so
                // every card stays one third wide.
                repeat(safeColumns - rowCards.size) {
                    Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * The Surface is transparent, and the Box gradient provides the fill, which takes the Surface's 13
 * dp rounded shape. The card has a fixed scaled height of 108.
 */
@Composable
private fun HomeFeatureCard(
    modifier: Modifier,
    config: HomeCardConfig,
    onClick: () -> Unit
) {
    val metrics = LocalYypUiMetrics.current

    Surface(
        modifier = modifier
            .height(metrics.scaled(108.dp))
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(13.dp),
        color = Color.Transparent
    ) {
        // Children of the Box are drawn in order, so the faint icon added after the text column is
        // drawn on top of it in the bottom-end corner.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Brush.horizontalGradient(config.entry.tone.featureGradient()))
        ) {
            Column(
                modifier = Modifier.padding(metrics.scaled(14.dp)),
                verticalArrangement = Arrangement.spacedBy(metrics.scaled(5.dp))
            ) {
                Text(
                    text = config.entry.displayTitle,
                    color = Color.White,
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Black
                )
                // The subtitle can use up to two lines within the fixed height; longer text ends
                // with an ellipsis.
                Text(
                    text = config.entry.displaySubtitle,
                    color = Color.White.copy(alpha = 0.88f),
                    style = MaterialTheme.typography.bodySmall,
                    fontWeight = FontWeight.Medium,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }
            Icon(
                painter = painterResource(config.entry.businessIconResourceID()),
                contentDescription = null,
                tint = Color.White.copy(alpha = 0.22f),
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(metrics.scaled(12.dp))
                    .size(metrics.scaled(42.dp))
            )
        }
    }
}

/**
 * Full-width soft card. Its height comes from the inner Box (scaled 68), not the Surface.
 */
@Composable
private fun HomeSoftCard(
    modifier: Modifier,
    config: HomeCardConfig,
    onClick: () -> Unit
) {
    val metrics = LocalYypUiMetrics.current

    Surface(
        modifier = modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(13.dp),
        color = Color.Transparent,
        border = BorderStroke(1.dp, HomePalette.cardStroke)
    ) {
        // The gradient is applied before the height and width, and background draws over the final
        // bounds, so it still covers the whole 68-high card.
        Box(
            modifier = Modifier
                .background(Brush.linearGradient(softCardGradient(config.entry)))
                .height(metrics.scaled(68.dp))
                .fillMaxWidth()
        ) {
            // The decoration is added before the content so the title and icon are drawn above the
            // circle and faded icon.
            HomeSoftCardDecoration(config.entry)
            HomeSoftCardContent(
                config = config,
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.CenterStart)
                    .padding(horizontal = metrics.scaled(13.dp), vertical = metrics.scaled(10.dp)),
                titleStyle = MaterialTheme.typography.titleMedium,
                subtitleStyle = MaterialTheme.typography.bodyMedium,
                color = null,
                endPadding = 72.dp
            )
        }
    }
}

// The "zi-3000" entry uses its own course colours; every other entry follows its tone.
@Composable
private fun softCardGradient(entry: HomeEntry): List<Color> =
    if (entry.id == "zi-3000") {
        listOf(HomePalette.ziCourseCardStart, HomePalette.ziCourseCardEnd)
    } else {
        entry.tone.cardGradient()
    }

/**
 * Half-width soft card without decoration. Passing HomePalette.blue as color overrides the
 * tone-based text colour for the icon, title and subtitle, and both text lines are limited to one
 * line to fit the scaled 78 height.
 */
@Composable
private fun HomeCompactSoftCard(
    modifier: Modifier,
    config: HomeCardConfig,
    onClick: () -> Unit
) {
    val metrics = LocalYypUiMetrics.current
    Surface(
        modifier = modifier
            .height(metrics.scaled(78.dp))
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(13.dp),
        color = HomePalette.glassSurface.copy(alpha = 0.72f),
        border = BorderStroke(1.dp, HomePalette.blue.copy(alpha = 0.24f))
    ) {
        HomeSoftCardContent(
            config = config,
            modifier = Modifier
                .fillMaxSize()
                .padding(metrics.scaled(12.dp)),
            titleStyle = MaterialTheme.typography.bodyMedium,
            subtitleStyle = MaterialTheme.typography.bodySmall,
            color = HomePalette.blue,
            endPadding = 0.dp,
            titleMaxLines = 1,
            subtitleMaxLines = 1
        )
    }
}

/**
 * Draws an icon, a gap and a title/subtitle column in one row. Every Dp parameter is scaled here,
 * so callers pass unscaled values, as all callers in this file do.
 */
@Composable
private fun HomeSoftCardContent(
    config: HomeCardConfig,
    modifier: Modifier,
    titleStyle: TextStyle,
    subtitleStyle: TextStyle,
    color: Color? = null,
    endPadding: Dp,
    iconSize: Dp = 42.dp,
    contentSpacing: Dp = 14.dp,
    textSpacing: Dp = 4.dp,
    titleMaxLines: Int = 2,
    subtitleMaxLines: Int = 2
) {
    val metrics = LocalYypUiMetrics.current
    // A null color means the entry's tone decides the colour. The subtitle then uses that same
    // colour at 0.82 alpha.
    val resolvedColor = color ?: config.entry.tone.textColor()

    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier.size(metrics.scaled(iconSize)),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                painter = painterResource(config.entry.businessIconResourceID()),
                contentDescription = null,
                tint = resolvedColor,
                modifier = Modifier.size(metrics.scaled(iconSize))
            )
        }
        Spacer(Modifier.width(metrics.scaled(contentSpacing)))
        // weight(1f) gives the text column whatever width remains after the icon and the spacer.
        // The end padding sits inside that width, so the text wraps or ellipsizes before it.
        Column(modifier = Modifier.weight(1f).padding(end = metrics.scaled(endPadding))) {
            Text(
                text = config.entry.displayTitle,
                color = resolvedColor,
                style = titleStyle,
                fontWeight = FontWeight.Bold,
                maxLines = titleMaxLines,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(Modifier.height(metrics.scaled(textSpacing)))
            Text(
                text = config.entry.displaySubtitle,
                color = resolvedColor.copy(alpha = 0.82f),
                style = subtitleStyle,
                maxLines = subtitleMaxLines,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

/**
 * Declared on BoxScope so it can align its two children inside the caller's Box. It must be called
 * inside that Box, before the content, so it is drawn underneath.
 */
@Composable
private fun BoxScope.HomeSoftCardDecoration(
    entry: HomeEntry,
    circleSize: Dp = 132.dp,
    circleOffsetX: Dp = 52.dp,
    circleOffsetY: Dp = 22.dp,
    iconSize: Dp = 52.dp,
    iconEndPadding: Dp = 18.dp
) {
    val metrics = LocalYypUiMetrics.current
    // The circle is aligned to the bottom end and then pushed right and down. With the defaults
    // (132 size, 52 and 22 offsets, unscaled), it sticks out 52 past the end and 22 below the
    // bottom. Because the Surface clips its content to its shape, only the upper-left part shows.
    Box(
        modifier = Modifier
            .size(metrics.scaled(circleSize))
            .align(Alignment.BottomEnd)
            .offset(metrics.scaled(circleOffsetX), metrics.scaled(circleOffsetY))
            .background(HomePalette.decorationCircle, CircleShape)
    )
    // The faded icon is centred vertically at the end and tinted with the tone colour at the
    // palette's decoration alpha.
    Icon(
        painter = painterResource(entry.businessIconResourceID()),
        contentDescription = null,
        tint = entry.tone.color().copy(alpha = HomePalette.decorationIconAlpha),
        modifier = Modifier
            .align(Alignment.CenterEnd)
            .padding(end = metrics.scaled(iconEndPadding))
            .size(metrics.scaled(iconSize))
    )
}

/**
 * Fixed-height (scaled 96) tool card. It shows the entry icon twice: once large and faint in the
 * corner, and once solid white beside the text.
 */
@Composable
private fun HomeToolCard(
    modifier: Modifier,
    config: HomeCardConfig,
    onClick: () -> Unit
) {
    val metrics = LocalYypUiMetrics.current

    Surface(
        modifier = modifier
            .height(metrics.scaled(96.dp))
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(13.dp),
        color = Color.Transparent,
        border = BorderStroke(1.dp, HomePalette.cardStroke)
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Brush.linearGradient(config.entry.tone.toolGradient()))
        ) {
            // This faint corner icon comes before the Row, so the white icon and text are drawn
            // over it.
            Icon(
                painter = painterResource(config.entry.businessIconResourceID()),
                contentDescription = null,
                tint = Color.White.copy(alpha = HomePalette.toolDecorationIconAlpha),
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = metrics.scaled(2.dp), bottom = metrics.scaled(8.dp))
                    .size(metrics.scaled(48.dp))
            )
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(metrics.scaled(12.dp)),
                horizontalArrangement = Arrangement.spacedBy(metrics.scaled(10.dp))
            ) {
                // The 40-wide box around a 34-wide icon leaves a margin and keeps the text
                // column's start the same for every icon.
                Box(
                    modifier = Modifier.size(metrics.scaled(40.dp)),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        painter = painterResource(config.entry.businessIconResourceID()),
                        contentDescription = null,
                        tint = Color.White,
                        modifier = Modifier.size(metrics.scaled(34.dp))
                    )
                }
                // Title and subtitle can each use two lines. With the fixed height, longer text
                // ends with an ellipsis instead of growing the card.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(metrics.scaled(4.dp))
                ) {
                    Text(
                        text = config.entry.displayTitle,
                        color = Color.White,
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.Bold,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                    Text(
                        text = config.entry.displaySubtitle,
                        color = Color.White.copy(alpha = 0.82f),
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
    }
}

/**
 * Banner card whose height is at least scaled 60 and can grow with its content. It reuses the soft
 * decoration and content with smaller circle, icon and spacing values, and single-line text.
 */
@Composable
private fun HomeMediaCard(
    modifier: Modifier,
    config: HomeCardConfig,
    onClick: () -> Unit
) {
    val metrics = LocalYypUiMetrics.current

    Surface(
        modifier = modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(13.dp),
        color = Color.Transparent,
        border = BorderStroke(1.dp, HomePalette.cardStroke)
    ) {
        // heightIn sets only a minimum, unlike the soft card's fixed height, so larger text styles
        // can make this card taller.
        Box(
            modifier = Modifier
                .background(Brush.linearGradient(config.entry.tone.cardGradient()))
                .heightIn(min = metrics.scaled(60.dp))
                .fillMaxWidth()
        ) {
            HomeSoftCardDecoration(
                entry = config.entry,
                circleSize = 78.dp,
                circleOffsetX = 30.dp,
                circleOffsetY = 12.dp,
                iconSize = 38.dp,
                iconEndPadding = 18.dp
            )
            // The 58 end padding keeps the text clear of the 38-wide decoration icon set 18 in
            // from the end. It is smaller than the soft card's 72 because this card's icon is
            // smaller.
            HomeSoftCardContent(
                config = config,
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.CenterStart)
                    .padding(horizontal = metrics.scaled(12.dp), vertical = metrics.scaled(8.dp)),
                titleStyle = MaterialTheme.typography.titleSmall,
                subtitleStyle = MaterialTheme.typography.bodySmall,
                color = null,
                endPadding = 58.dp,
                iconSize = 34.dp,
                contentSpacing = 12.dp,
                textSpacing = 2.dp,
                titleMaxLines = 1,
                subtitleMaxLines = 1
            )
        }
    }
}
