/*
 * Lays out the Cantonese book list, detail and player screens for every window size. The list uses
 * a single LazyColumn on compact widths and a fixed-column LazyVerticalGrid otherwise. Both build
 * the same row order: an optional header promotion, then one of loading, error, empty or the books
 * with a paging footer, then a trailing row. The detail screen puts the summary beside the
 * subtitle list when a supporting pane fits and a detail is loaded, and uses one scrolling column
 * otherwise, with the caller's LazyListState in both cases. The player bar centres a width-capped
 * bar on a full-width background band.
 */
package top.solriza.yyp.features.cantonesebook

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import top.solriza.yyp.features.audio.AudioContentPromotionCard
import top.solriza.yyp.features.audio.audioBrandText
import top.solriza.yyp.features.audio.audioMutedText
import top.solriza.yyp.features.common.MediaListAccessBadge
import top.solriza.yyp.features.common.MediaListAccessPresentation
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.YypAdaptiveBox
import top.solriza.yyp.core.ui.yypReadableWidth
import top.solriza.yyp.features.audio.AudioContentErrorPanel
import top.solriza.yyp.features.audio.AudioContentListPromotion
import top.solriza.yyp.features.audio.AudioContentPlaybackController
import top.solriza.yyp.features.audio.audioPageBackground

/**
 * Book list body that takes its paging and auth flags from the caller and reports taps and paging
 * requests back through the callbacks. It holds no state of its own, so each recomposition
 * rebuilds the rows from the arguments.
 */
@Composable
fun CantoneseBookAdaptiveListContent(
    loading: Boolean,
    errorText: String,
    items: List<CantoneseBookListItem>,
    headerPromotion: AudioContentListPromotion?,
    hasNext: Boolean,
    isGuest: Boolean,
    isSignedIn: Boolean,
    loadingMore: Boolean,
    onPromotionClick: (AudioContentListPromotion) -> Unit,
    onItemClick: (CantoneseBookListItem) -> Unit,
    onRetry: () -> Unit,
    onRequireLogin: () -> Unit,
    onLoadMore: () -> Unit,
    modifier: Modifier = Modifier
) {
    // adaptiveInfo supplies the window class, padding and column rules; each branch below reads it
    // to choose its layout.
    YypAdaptiveBox(modifier = modifier) { adaptiveInfo ->
        val resolvedHorizontalPadding = adaptiveInfo.resolvedHorizontalPadding(18.dp)
        // Compact widths get a plain list; every wider class gets the grid, capped to a readable
        // width.
        if (adaptiveInfo.isCompactWidth) {
            LazyColumn(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .fillMaxSize(),
                contentPadding = PaddingValues(horizontal = resolvedHorizontalPadding, vertical = 14.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The list path shares its row logic with the grid path by delegating to the
                // LazyListScope builder; only the scope and how book rows are drawn differ.
                cantoneseBookListItems(
                    loading = loading,
                    errorText = errorText,
                    items = items,
                    headerPromotion = headerPromotion,
                    hasNext = hasNext,
                    isGuest = isGuest,
                    isSignedIn = isSignedIn,
                    loadingMore = loadingMore,
                    onPromotionClick = onPromotionClick,
                    onItemClick = onItemClick,
                    onRetry = onRetry,
                    onRequireLogin = onRequireLogin,
                    onLoadMore = onLoadMore,
                    isGridCard = false
                )
            }
        } else {
            // The grid appears only outside compact width, so in practice it uses the 3-column
            // value; the 2-column compact value only matters if adaptiveGridColumns is called
            // differently.
            val columns = adaptiveInfo.adaptiveGridColumns(
                compactColumns = 2,
                mediumColumns = 3,
                expandedColumns = 3,
                largeColumns = 3
            )
            LazyVerticalGrid(
                columns = GridCells.Fixed(columns),
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .yypReadableWidth(adaptiveInfo, compactMaxWidth = 720.dp, mediumMaxWidth = 980.dp, expandedMaxWidth = 980.dp, largeMaxWidth = 980.dp)
                    .fillMaxSize(),
                contentPadding = PaddingValues(horizontal = resolvedHorizontalPadding, vertical = 14.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Every non-book row spans maxLineSpan so that it fills the full width instead of
                // taking one cell. The same applies to the placeholder, error, footer and trailing
                // rows.
                if (headerPromotion != null) {
                    item(span = { GridItemSpan(maxLineSpan) }) {
                        CantoneseBookHeaderPromotion(promotion = headerPromotion) { onPromotionClick(headerPromotion) }
                    }
                }
                // The branches are checked in order and only when items is empty. With
                // loading=true, errorText="x" and no items, the loading row wins. Once any item
                // exists, the loading flag and errorText are ignored and the books are shown.
                if (loading && items.isEmpty()) {
                    item(span = { GridItemSpan(maxLineSpan) }) { loadingIndicatorItem() }
                } else if (errorText.isNotBlank() && items.isEmpty()) {
                    item(span = { GridItemSpan(maxLineSpan) }) {
                        AudioContentErrorPanel(errorText = errorText, onRetry = onRetry)
                    }
                } else if (items.isEmpty()) {
                    item(span = { GridItemSpan(maxLineSpan) }) { emptyListItem() }
                } else {
                    // Keys join uuid and accessToken. Compose lazy layouts throw on duplicate
                    // keys, so two entries with the same pair would crash. A changed token gives
                    // the row a new identity, and that row's remembered state is dropped.
                    items(
                        count = items.size,
                        key = { index ->
                            val item = items[index]
                            "${item.uuid}-${item.accessToken}"
                        }
                    ) { index ->
                        CantoneseBookAdaptiveListContentItem(
                            index = index,
                            items = items,
                            onItemClick = onItemClick
                        )
                    }
                    // The footer is only added when books are present; the empty, loading and
                    // error states have no paging control.
                    item(span = { GridItemSpan(maxLineSpan) }) {
                        CantoneseBookListFooter(
                            hasNext = hasNext,
                            isGuest = isGuest,
                            isSignedIn = isSignedIn,
                            loadingMore = loadingMore,
                            onRequireLogin = onRequireLogin,
                            onLoadMore = onLoadMore
                        )
                    }
                }
                // The trailing row is added after every branch, including the empty and error
                // states.
                item(span = { GridItemSpan(maxLineSpan) }) { trailingItem() }
            }
        }
    }
}

/**
 * Fills a LazyListScope with the same row sequence as the grid path. isGridCard is forwarded to
 * each card as compactHistory, and the compact list passes false here.
 */
private fun LazyListScope.cantoneseBookListItems(
    loading: Boolean,
    errorText: String,
    items: List<CantoneseBookListItem>,
    headerPromotion: AudioContentListPromotion?,
    hasNext: Boolean,
    isGuest: Boolean,
    isSignedIn: Boolean,
    loadingMore: Boolean,
    isGridCard: Boolean,
    onPromotionClick: (AudioContentListPromotion) -> Unit,
    onItemClick: (CantoneseBookListItem) -> Unit,
    onRetry: () -> Unit,
    onRequireLogin: () -> Unit,
    onLoadMore: () -> Unit
) {
    if (headerPromotion != null) {
        item {
            CantoneseBookHeaderPromotion(promotion = headerPromotion) { onPromotionClick(headerPromotion) }
        }
    }
    if (loading && items.isEmpty()) {
        item { loadingIndicatorItem() }
    } else if (errorText.isNotBlank() && items.isEmpty()) {
        item { AudioContentErrorPanel(errorText = errorText, onRetry = onRetry) }
    } else if (items.isEmpty()) {
        item { emptyListItem() }
    } else {
        items(
            count = items.size,
            key = { index ->
                val item = items[index]
                "${item.uuid}-${item.accessToken}"
            }
        ) { index ->
            val item = items[index]
            // Each card captures its own item, so the click reports the book that was drawn even
            // if the list later changes.
            CantoneseBookListItemCard(
                item = item,
                compactHistory = isGridCard,
                onClick = { onItemClick(item) }
            )
        }
        item {
            CantoneseBookListFooter(
                hasNext = hasNext,
                isGuest = isGuest,
                isSignedIn = isSignedIn,
                loadingMore = loadingMore,
                onRequireLogin = onRequireLogin,
                onLoadMore = onLoadMore
            )
        }
    }
    item { trailingItem() }
}

/**
 * Book detail screen. summary draws the book header, and subtitleItems adds its own rows to
 * whichever LazyColumn is active. listState belongs to the caller and is handed to both branches'
 * lists.
 */
@Composable
fun CantoneseBookAdaptiveDetailLayout(
    loading: Boolean,
    errorText: String,
    detail: CantoneseBookDetail?,
    listState: LazyListState,
    onRetry: () -> Unit,
    summary: @Composable (CantoneseBookDetail) -> Unit,
    subtitleItems: LazyListScope.(CantoneseBookDetail) -> Unit,
    modifier: Modifier = Modifier
) {
    // The two-pane Row is used only when a supporting pane fits and detail is non-null. While
    // loading or on error, even wide windows fall back to the single column.
    YypAdaptiveBox(modifier = modifier) { adaptiveInfo ->
        if (adaptiveInfo.supportsSupportingPane && detail != null) {
            // The Row is capped at 1080dp and uses the page's own horizontal padding rather than
            // the resolved 18dp used by the single column.
            Row(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .yypReadableWidth(adaptiveInfo, mediumMaxWidth = 1080.dp, expandedMaxWidth = 1080.dp, largeMaxWidth = 1080.dp)
                    .fillMaxSize()
                    .padding(horizontal = adaptiveInfo.pageHorizontalPadding, vertical = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(18.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The summary sits in a fixed 300dp Column with no scroll modifier, so it stays in
                // place while the subtitle list beside it scrolls.
                Column(
                    modifier = Modifier.width(300.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    summary(detail)
                }
                // weight(1f) gives the subtitle list all the width left after the 300dp summary
                // and the 18dp gap. Its rows start at index 0 here, while in the single column the
                // summary takes index 0. Code that scrolls listState to an index must allow for
                // that shift.
                LazyColumn(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxSize(),
                    state = listState,
                    contentPadding = PaddingValues(bottom = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    subtitleItems(detail)
                    // The two-pane list ends with the detail footer row instead of the trailing
                    // row used by the single column.
                    item { detailFooterItem() }
                }
            }
        } else {
            val resolvedHorizontalPadding = adaptiveInfo.resolvedHorizontalPadding(18.dp)
            LazyColumn(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .yypReadableWidth(adaptiveInfo, compactMaxWidth = 760.dp, mediumMaxWidth = 980.dp, expandedMaxWidth = 980.dp, largeMaxWidth = 980.dp)
                    .fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(horizontal = resolvedHorizontalPadding, vertical = 14.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // As in the list, loading takes precedence over an error only while detail is
                // still null.
                if (loading && detail == null) {
                    item { detailLoadingIndicatorItem() }
                } else if (errorText.isNotBlank() && detail == null) {
                    item { AudioContentErrorPanel(errorText = errorText, onRetry = onRetry) }
                } else if (detail == null) {
                    // With no detail, no loading and no error text, a fixed resource message is
                    // shown, and its retry calls the same onRetry.
                    item {
                        AudioContentErrorPanel(
                            errorText = AppStrings.get(R.string.learning_cantonese_book_adaptive_layouts_8c4d505e),
                            onRetry = onRetry
                        )
                    }
                } else {
                    // The summary scrolls away with the subtitles here because it is the list's
                    // first item.
                    item { summary(detail) }
                    subtitleItems(detail)
                }
                item { trailingItem() }
            }
        }
    }
}

/**
 * Player bar wrapper: the background spans the full width, and the bar itself is centred and
 * capped at 760dp for every window class.
 */
@Composable
fun CantoneseBookAdaptivePlayerBar(
    detail: CantoneseBookDetail,
    playback: AudioContentPlaybackController,
    onStop: () -> Unit,
    onToggle: () -> Unit,
    onSeek: (Long) -> Unit,
    onSettings: () -> Unit
) {
    YypAdaptiveBox(
        modifier = Modifier
            .fillMaxWidth()
            .background(audioPageBackground)
    ) { adaptiveInfo ->
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopCenter
        ) {
            // Only the width cap and centring are added here; playback handling and the callbacks
            // pass straight through to CantoneseBookPlayerBar.
            CantoneseBookPlayerBar(
                detail = detail,
                playback = playback,
                onStop = onStop,
                onToggle = onToggle,
                onSeek = onSeek,
                onSettings = onSettings,
                modifier = Modifier
                    .yypReadableWidth(adaptiveInfo, compactMaxWidth = 760.dp, mediumMaxWidth = 760.dp, expandedMaxWidth = 760.dp, largeMaxWidth = 760.dp)
                    .fillMaxWidth()
            )
        }
    }
}

/** The book list's header promotion, drawn like the audio lists' banners. */
@Composable
internal fun CantoneseBookHeaderPromotion(
    promotion: AudioContentListPromotion,
    onClick: () -> Unit
) {
    AudioContentPromotionCard(promotion = promotion, onClick = onClick)
}

/**
 * One book: title, day label and, for a members-only book, the lock badge. compactHistory is the
 * tighter card of the compact list.
 */
@Composable
internal fun CantoneseBookListItemCard(
    item: CantoneseBookListItem,
    compactHistory: Boolean = false,
    fillMaxWidth: Boolean = false,
    onClick: () -> Unit
) {
    // needVip alone decides the card's colours, its locked state and whether a badge is drawn.
    val access = MediaListAccessPresentation.from(needVip = item.needVip)
    // When fillMaxWidth is true, both the outer Box and the Surface fill all of the space given,
    // height included, not just the width.
    Box(modifier = if (fillMaxWidth) Modifier.fillMaxSize() else Modifier.fillMaxWidth()) {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .then(if (fillMaxWidth) Modifier.fillMaxSize() else Modifier)
                .clickable(onClick = onClick),
            shape = RoundedCornerShape(10.dp),
            color = access.cardBackground,
            border = BorderStroke(1.dp, access.cardBorder)
        ) {
            // The 72dp end padding applies only when a badge exists. It keeps the text clear of
            // the badge, which is drawn over the card's top-end corner.
            Column(
                modifier = Modifier
                    .padding(if (compactHistory) 12.dp else 14.dp)
                    .padding(end = if (access.hasBadge) 72.dp else 0.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Locked books show the title in the muted colour. Long titles are cut to two
                // lines with an ellipsis.
                Text(
                    text = item.titleForDisplay,
                    color = if (access.isLocked) audioMutedText else audioBrandText,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleSmall,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                // A blank day label adds no row, so no 6dp gap is left under the title.
                if (item.dayLabel.isNotBlank()) {
                    Text(text = item.dayLabel, color = audioMutedText, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
        // Both a badge flag and a non-null badge type are needed; the null check also lets
        // badgeType pass as non-null to the badge.
        if (access.hasBadge && access.badgeType != null) {
            Box(modifier = Modifier.align(Alignment.TopEnd)) {
                MediaListAccessBadge(text = access.badgeText, type = access.badgeType)
            }
        }
    }
}

/** Load more; guests are asked to log in for the next pages; the end of the list otherwise. */
@Composable
internal fun CantoneseBookListFooter(
    hasNext: Boolean,
    isGuest: Boolean,
    isSignedIn: Boolean,
    loadingMore: Boolean,
    onRequireLogin: () -> Unit,
    onLoadMore: () -> Unit
) {
    // Without a next page, the footer becomes end-of-list text instead of a button.
    if (hasNext) {
        // Login is required only for a guest who is not signed in. A guest with isSignedIn=true
        // pages normally.
        val requiresLogin = isGuest && !isSignedIn
        // The button is disabled while loadingMore is true, even when its action would be the
        // login prompt.
        Button(
            onClick = if (requiresLogin) onRequireLogin else onLoadMore,
            enabled = !loadingMore,
            modifier = Modifier.fillMaxWidth()
        ) {
            // Label precedence: the login prompt, then the loading label, then the load-more
            // label. For example, guest=true, signedIn=false and loadingMore=true shows the login
            // text on a disabled button.
            Text(
                when {
                    requiresLogin -> AppStrings.get(R.string.media_c9129aead94a)
                    loadingMore -> AppStrings.get(R.string.media_37dc7bfce2f3)
                    else -> AppStrings.get(R.string.media_772815499553)
                }
            )
        }
    } else {
        // The end-of-list text is centred with 8dp vertical padding so that it lines up with the
        // full-width button it replaces.
        Text(
            text = AppStrings.get(R.string.media_2b496a8eac6e),
            color = audioMutedText,
            style = MaterialTheme.typography.bodySmall,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp)
        )
    }
}

/**
 * Grid-scoped row helpers; each passes its LazyGridItemScope to a shared lambda held in
 * ComposableSingletonsCantoneseBookAdaptiveLayouts.
 */
@Composable
private fun LazyGridItemScope.loadingIndicatorItem() =
    ComposableSingletonsCantoneseBookAdaptiveLayouts.`lambda$182717657`(this)

@Composable
private fun LazyGridItemScope.emptyListItem() =
    ComposableSingletonsCantoneseBookAdaptiveLayouts.`lambda$431982225`(this)

@Composable
private fun LazyGridItemScope.trailingItem() =
    ComposableSingletonsCantoneseBookAdaptiveLayouts.`lambda$1987974760`(this)

/**
 * List-scoped counterparts with the same names; Kotlin picks a helper by receiver type, so list
 * and grid calls resolve to different lambdas.
 */
@Composable
private fun LazyItemScope.loadingIndicatorItem() =
    ComposableSingletonsCantoneseBookAdaptiveLayouts.`lambda$837631868`(this)

@Composable
private fun LazyItemScope.emptyListItem() =
    ComposableSingletonsCantoneseBookAdaptiveLayouts.`lambda$358349700`(this)

@Composable
private fun LazyItemScope.trailingItem() =
    ComposableSingletonsCantoneseBookAdaptiveLayouts.`lambda$-1369493235`(this)

/**
 * Used only as the last row of the two-pane subtitle list.
 */
@Composable
private fun LazyItemScope.detailFooterItem() =
    ComposableSingletonsCantoneseBookAdaptiveLayouts.`lambda$-857707082`(this)

/**
 * Used only by the single-column detail list while loading with no detail yet.
 */
@Composable
private fun LazyItemScope.detailLoadingIndicatorItem() =
    ComposableSingletonsCantoneseBookAdaptiveLayouts.`lambda$-1709257298`(this)
