/*
 * Renders a paged list of translate favourites as a grid, where the first matching case in the
 * order loading, error, empty, content decides what fills it. Callers own all state: the list
 * state and the two uuid strings come in as parameters. Every user action goes back out through
 * the callbacks, and each item callback receives the item it was tapped on. Status cards and the
 * footer span every column, so they look the same with one or two columns.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppLoadingIndicator
import top.solriza.yyp.core.ui.YypWindowAdaptiveInfo
import top.solriza.yyp.core.ui.yypReadableWidth

// Lays out the favourites grid, choosing the column count from the window width and placing
// the loading, error, empty, item and load-more states inside the grid.
@Composable
internal fun ProfileTranslateFavoriteAdaptiveContent(info: YypWindowAdaptiveInfo, state: ProfileTranslateFavoriteListUiState, onRetry: () -> Unit, onOpenTranslate: () -> Unit, onLoadMore: () -> Unit, synthesizingUuid: String, playingUuid: String, onPlay: (TranslateFavoriteItem) -> Unit, onCopy: (TranslateFavoriteItem) -> Unit, onDelete: (TranslateFavoriteItem) -> Unit) {
    // Remembered across recompositions, so the scroll offset survives state updates such as a new
    // page being appended.
    val gridState = rememberLazyGridState()
    // Example: an 800dp window gets two columns and a 600dp window gets one; exactly 720dp counts
    // as wide.
    val gridColumns = if (info.maxWidth >= 720.dp) 2 else 1
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopCenter,
    ) {
        // Horizontal page padding is applied before the readable-width cap, which is 760dp for the
        // medium class and 1040dp for every larger class.
        LazyVerticalGrid(
            columns = GridCells.Fixed(gridColumns),
            state = gridState,
            contentPadding = PaddingValues(
                top = 16.dp,
                bottom = 24.dp,
            ),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            modifier = Modifier
                .padding(horizontal = info.pageHorizontalPadding)
                .yypReadableWidth(
                    adaptiveInfo = info,
                    mediumMaxWidth = 760.dp,
                    expandedMaxWidth = 1040.dp,
                    largeMaxWidth = 1040.dp,
                    extraLargeMaxWidth = 1040.dp,
                )
                .fillMaxWidth()
                .fillMaxHeight(),
        ) {
            // Loading is checked first, so an error or stale items are hidden while a reload runs.
            if (state.loading) {
                item(span = { GridItemSpan(maxLineSpan) }) { AppLoadingIndicator(AppStrings.get(R.string.shell_6642ed96d005)) }
            } else if (state.errorText.isNotBlank()) {
                // A blank error text, whether empty or only whitespace, counts as no error.
                item(span = { GridItemSpan(maxLineSpan) }) {
                    // The error text from state becomes the card body, and the card's only action
                    // is retry.
                    ProfileStateCard(AppStrings.get(R.string.shell_483ca0cc20a7), state.errorText, actionText = AppStrings.get(R.string.shell_e2d53a6d3a6a), onAction = onRetry)
                }
            } else if (state.items.isEmpty()) {
                // Reached only when not loading and without error, so an empty list shows an empty
                // state rather than a failure, and its action calls onOpenTranslate.
                item(span = { GridItemSpan(maxLineSpan) }) {
                    ProfileStateCard(AppStrings.get(R.string.shell_acc191ca3edf), AppStrings.get(R.string.shell_5a8e134729ad), actionText = AppStrings.get(R.string.shell_e6bef1cdcb60), onAction = onOpenTranslate)
                }
            } else {
                // Keying by uuid keeps each card's composition attached to its item when rows are
                // inserted or removed, for example after a delete. Uuids must be unique within the
                // list, because duplicate keys make the lazy grid throw.
                items(state.items, key = { it.uuid }) { item ->
                    ProfileTranslateFavoriteAdaptiveCard(
                        item = item,
                        deleting = state.deletingUuid == item.uuid,
                        synthesizing = synthesizingUuid == item.uuid,
                        playing = playingUuid == item.uuid,
                        // Another item's synthesis holds playback until it finishes.
                        playbackDisabled = synthesizingUuid.isNotBlank() && synthesizingUuid != item.uuid,
                        onPlay = { onPlay(item) },
                        onCopy = { onCopy(item) },
                        onDelete = { onDelete(item) },
                    )
                }
                // The footer shows while more pages exist, while a page is loading, or after a
                // page failed, so a load-more error stays visible even when hasNext is false.
                if (state.hasNext || state.loadingMore || state.loadMoreError.isNotBlank()) {
                    item(span = { GridItemSpan(maxLineSpan) }) {
                        // The footer receives the raw flags and decides itself what to show;
                        // onLoadMore is passed through unchanged.
                        ProfileLoadMoreFooter(
                            hasNext = state.hasNext,
                            loadingMore = state.loadingMore,
                            errorText = state.loadMoreError,
                            onLoadMore = onLoadMore,
                        )
                    }
                }
            }
        }
    }
}
