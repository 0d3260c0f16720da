/*
 * Renders the same paged vocabulary list in two layouts: a single-column list under a fixed
 * header, and an adaptive grid whose header is its first full-width item and scrolls away with the
 * cards. Both composables hold no state of their own and take every value and callback from the
 * caller. Each card's callbacks close over its entry, so the caller gets the entry back along with
 * any index, segment or status. The body shows exactly one of four cases, checked in order:
 * loading with no items, an error with no items, an empty list, or the entry cards. A load-more
 * button follows whenever more pages exist and no first load is running, and paging happens only
 * through onLoadMore.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.LocalYypUiMetrics

/**
 * Builds a Column capped at 760dp that holds a non-scrolling header column and a LazyColumn. The
 * LazyColumn takes weight(1f), so only the list scrolls while the header stays in place.
 */
@Composable
fun CompactVocabularyListContent(
    filter: VocabularyFilter,
    stats: VocabularyStats,
    searchKeyword: String,
    showSearchInput: Boolean,
    searchText: String,
    onSearchTextChange: (String) -> Unit,
    onSearchSubmit: () -> Unit,
    listState: androidx.compose.foundation.lazy.LazyListState,
    items: List<VocabularyEntry>,
    isLoading: Boolean,
    isLoadingMore: Boolean,
    hasNext: Boolean,
    errorMessage: String,
    showCategoryLabel: Boolean,
    showPinyin: Boolean,
    playingUuid: String?,
    activeSegmentKey: String?,
    activeSegmentIndex: Int?,
    mutatingUuid: String,
    onFilter: (VocabularyFilter) -> Unit,
    onRetry: () -> Unit,
    onAdd: (String) -> Unit,
    onLoadMore: () -> Unit,
    onPlay: (VocabularyEntry) -> Unit,
    onSegmentPlay: (VocabularyEntry, Int, VocabularySegment) -> Unit,
    onEdit: (VocabularyEntry) -> Unit,
    onStatusChange: (VocabularyEntry, String) -> Unit,
    onDelete: (VocabularyEntry) -> Unit,
) {
    // One flag sets all spacing here: 10dp instead of 16dp side padding, and 8dp instead of 12dp
    // gaps, when the viewport is narrow.
    val narrowViewport = LocalYypUiMetrics.current.isNarrowViewport

    androidx.compose.foundation.layout.Column(
        modifier = Modifier
            .widthIn(max = 760.dp)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Header: search input or search result panel, then filters and summary.
        androidx.compose.foundation.layout.Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = if (narrowViewport) 10.dp else 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The extra 4dp top gap is added only on wider viewports.
            if (!narrowViewport) {
                androidx.compose.foundation.layout.Spacer(modifier = Modifier.height(4.dp))
            }
            // A non-blank keyword replaces the search box, filters and summary with the result
            // panel, so showSearchInput matters only when no search is active. A keyword of only
            // spaces counts as blank here.
            if (searchKeyword.isBlank()) {
                if (showSearchInput) {
                    VocabularySearchCard(
                        value = searchText,
                        onValueChange = onSearchTextChange,
                        onSubmit = onSearchSubmit,
                    )
                }
                StatusFilterPanel(
                    selected = filter,
                    onSelected = onFilter,
                )
                // The summary gets its own padding on top of the header's, 0dp/8dp when narrow and
                // 4dp/12dp otherwise.
                VocabularyListSummary(
                    stats = stats,
                    modifier = Modifier.padding(
                        horizontal = if (narrowViewport) 0.dp else 4.dp,
                        vertical = if (narrowViewport) 8.dp else 12.dp,
                    ),
                )
            } else {
                VocabularySearchResultPanel(
                    keyword = searchKeyword,
                    currentFilter = filter,
                    onFilter = onFilter,
                )
            }
            androidx.compose.foundation.layout.Spacer(
                modifier = Modifier.height(if (narrowViewport) 8.dp else 12.dp),
            )
        }

        // This uses the same side padding as the header, so cards line up with the header content
        // above them.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(horizontal = if (narrowViewport) 10.dp else 16.dp),
            state = listState,
            verticalArrangement = Arrangement.spacedBy(if (narrowViewport) 8.dp else 12.dp),
        ) {
            // The order of checks matters. If a load is running and an error is also set with no
            // items, the loading card wins. Both cards appear only while items is empty, so a
            // failed later page leaves the loaded entries on screen with no error card here.
            if (isLoading && items.isEmpty()) {
                item {
                    LoadingCard()
                }
            } else if (errorMessage.isNotBlank() && items.isEmpty()) {
                item {
                    MessageCard(
                        title = errorMessage,
                        actionText = AppStrings.get(R.string.learning_crat_bucket_screens_e2d53a6d),
                        onAction = onRetry,
                    )
                }
            } else if (items.isEmpty()) {
                // The keyword is trimmed before it is shown and passed on, e.g. "  ni hao "
                // becomes "ni hao". With no keyword, the generic message shows and onAdd receives
                // the empty trimmed string.
                item {
                    val keyword = searchKeyword.trim()
                    MessageCard(
                        title = if (keyword.isNotBlank()) AppStrings.get(R.string.learning_vocabulary_list_layouts_3799a082, keyword) else AppStrings.get(R.string.learning_vocabulary_list_layouts_170155d9),
                        actionText = AppStrings.get(if (keyword.isNotBlank()) R.string.learning_vocabulary_list_layouts_ebc913d4 else R.string.learning_vocabulary_dashboard_screen_ab38fd5c),
                        onAction = { onAdd(keyword) },
                        prominent = true,
                    )
                }
            } else {
                // Keying by uuid keeps each card's state and the scroll position tied to its entry
                // when the list reloads. Compose rejects duplicate keys, so uuids must be unique
                // within items. Every card receives the shared playing and mutating ids and
                // compares them with its own entry.
                items(items, key = { it.uuid }) { entry ->
                    VocabularyEntryCard(
                        entry = entry,
                        mutatingUuid = mutatingUuid,
                        playingUuid = playingUuid,
                        activeSegmentKey = activeSegmentKey,
                        activeSegmentIndex = activeSegmentIndex,
                        onPlay = { onPlay(entry) },
                        onSegmentPlay = { index, segment -> onSegmentPlay(entry, index, segment) },
                        onEdit = { onEdit(entry) },
                        onStatusChange = { status -> onStatusChange(entry, status) },
                        onDelete = { onDelete(entry) },
                        showCategoryLabel = showCategoryLabel,
                        showPinyin = showPinyin,
                    )
                }
            }

            // The button is hidden during a first load. During isLoadingMore it stays visible but
            // disabled and shows a spinner, so repeated taps cannot fire onLoadMore again. It
            // follows whichever of the four body cases was shown.
            if (hasNext && !isLoading) {
                item {
                    androidx.compose.foundation.layout.Spacer(modifier = Modifier.height(12.dp))
                    Button(
                        onClick = onLoadMore,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !isLoadingMore,
                    ) {
                        if (isLoadingMore) {
                            CircularProgressIndicator(strokeWidth = 2.dp)
                        } else {
                            Text(AppStrings.get(R.string.learning_crat_article_screens_3a0fab49))
                        }
                    }
                }
            }

            // The trailing spacer, 12dp or 24dp, keeps the last item off the bottom edge of the
            // list.
            item {
                androidx.compose.foundation.layout.Spacer(
                    modifier = Modifier.height(if (narrowViewport) 12.dp else 24.dp),
                )
            }
        }
    }
}

/**
 * Places a LazyVerticalGrid inside BoxWithConstraints, which centres the grid at the top and
 * exposes maxWidth for the 900dp breakpoint. The header is the first grid item, so it scrolls away
 * with the cards. The filter panel here receives stats directly, and no separate summary is shown.
 */
@Composable
fun AdaptiveVocabularyListContent(
    filter: VocabularyFilter,
    stats: VocabularyStats,
    searchKeyword: String,
    showSearchInput: Boolean,
    searchText: String,
    onSearchTextChange: (String) -> Unit,
    onSearchSubmit: () -> Unit,
    gridState: LazyGridState,
    items: List<VocabularyEntry>,
    isLoading: Boolean,
    isLoadingMore: Boolean,
    hasNext: Boolean,
    errorMessage: String,
    showCategoryLabel: Boolean,
    showPinyin: Boolean,
    playingUuid: String?,
    activeSegmentKey: String?,
    activeSegmentIndex: Int?,
    mutatingUuid: String,
    onFilter: (VocabularyFilter) -> Unit,
    onRetry: () -> Unit,
    onAdd: (String) -> Unit,
    onLoadMore: () -> Unit,
    onPlay: (VocabularyEntry) -> Unit,
    onSegmentPlay: (VocabularyEntry, Int, VocabularySegment) -> Unit,
    onEdit: (VocabularyEntry) -> Unit,
    onStatusChange: (VocabularyEntry, String) -> Unit,
    onDelete: (VocabularyEntry) -> Unit,
) {
    BoxWithConstraints(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopCenter,
    ) {
        // At 900dp or wider, the side padding grows to 32dp and the content cap rises from 760dp
        // to 1120dp. For example, a 1000dp box gives 32dp padding and up to 936dp of grid width.
        val horizontalPadding = if (maxWidth >= 900.dp) 32.dp else 24.dp
        val maxContentWidth = if (maxWidth >= 900.dp) 1120.dp else 760.dp
        // Adaptive fits as many columns as allow each one at least 300dp, counting the 12dp gaps.
        // That count is floor((width + 12) / 312): 936dp gives 3 columns, 1120dp gives 3, and
        // 760dp gives 2.
        val columns = GridCells.Adaptive(300.dp)

        LazyVerticalGrid(
            columns = columns,
            modifier = Modifier
                .padding(horizontal = horizontalPadding)
                .widthIn(max = maxContentWidth)
                .fillMaxWidth()
                .fillMaxHeight(),
            state = gridState,
            contentPadding = PaddingValues(top = 16.dp, bottom = 112.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Spanning maxLineSpan makes the header fill a whole row at any column count.
            item(span = { GridItemSpan(maxLineSpan) }) {
                if (searchKeyword.isBlank()) {
                    androidx.compose.foundation.layout.Column(
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        if (showSearchInput) {
                            VocabularySearchCard(
                                value = searchText,
                                onValueChange = onSearchTextChange,
                                onSubmit = onSearchSubmit,
                            )
                        }
                        AdaptiveStatusFilterPanel(
                            selected = filter,
                            stats = stats,
                            onSelected = onFilter,
                        )
                    }
                } else {
                    VocabularySearchResultPanel(
                        keyword = searchKeyword,
                        currentFilter = filter,
                        onFilter = onFilter,
                    )
                }
            }

            // This follows the same four-case order as the compact layout. Each status card spans
            // the full row, so it is not squeezed into a single column.
            if (isLoading && items.isEmpty()) {
                item(span = { GridItemSpan(maxLineSpan) }) {
                    LoadingCard()
                }
            } else if (errorMessage.isNotBlank() && items.isEmpty()) {
                item(span = { GridItemSpan(maxLineSpan) }) {
                    MessageCard(
                        title = errorMessage,
                        actionText = AppStrings.get(R.string.learning_crat_bucket_screens_e2d53a6d),
                        onAction = onRetry,
                    )
                }
            } else if (items.isEmpty()) {
                item(span = { GridItemSpan(maxLineSpan) }) {
                    val keyword = searchKeyword.trim()
                    MessageCard(
                        title = if (keyword.isNotBlank()) AppStrings.get(R.string.learning_vocabulary_list_layouts_3799a082, keyword) else AppStrings.get(R.string.learning_vocabulary_list_layouts_170155d9),
                        actionText = AppStrings.get(if (keyword.isNotBlank()) R.string.learning_vocabulary_list_layouts_ebc913d4 else R.string.learning_vocabulary_dashboard_screen_ab38fd5c),
                        onAction = { onAdd(keyword) },
                        prominent = true,
                    )
                }
            } else {
                items(items, key = { it.uuid }) { entry ->
                    VocabularyEntryCard(
                        entry = entry,
                        mutatingUuid = mutatingUuid,
                        playingUuid = playingUuid,
                        activeSegmentKey = activeSegmentKey,
                        activeSegmentIndex = activeSegmentIndex,
                        onPlay = { onPlay(entry) },
                        onSegmentPlay = { index, segment -> onSegmentPlay(entry, index, segment) },
                        onEdit = { onEdit(entry) },
                        onStatusChange = { status -> onStatusChange(entry, status) },
                        onDelete = { onDelete(entry) },
                        showCategoryLabel = showCategoryLabel,
                        showPinyin = showPinyin,
                    )
                }
            }

            // No spacer precedes the button here, because the grid's 12dp vertical spacing already
            // separates it from the cards.
            if (hasNext && !isLoading) {
                item(span = { GridItemSpan(maxLineSpan) }) {
                    Button(
                        onClick = onLoadMore,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !isLoadingMore,
                    ) {
                        if (isLoadingMore) {
                            CircularProgressIndicator(strokeWidth = 2.dp)
                        } else {
                            Text(AppStrings.get(R.string.learning_crat_article_screens_3a0fab49))
                        }
                    }
                }
            }
        }
    }
}
