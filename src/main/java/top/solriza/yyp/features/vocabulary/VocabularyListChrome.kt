/*
 * Builds the chrome around the vocabulary list: a top bar with back and add actions, a body that
 * picks the compact list or the adaptive grid by screen width, and the pieces of the delete
 * confirmation dialog. The body holds no state of its own. It passes the caller's filter, stats,
 * search, loading, playback and mutation state and every callback unchanged to whichever layout it
 * picks. The only difference between the two layouts is that the wide one gets the grid state and
 * the narrow one gets the list state.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Badge
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar
import top.solriza.yyp.core.ui.YypTopBarTitle

/** The list's top bar: back, the list's title (with a dot while a batch notice waits), add. */
@Composable
internal fun VocabularyListTopBar(
    title: String,
    batchNotice: Boolean,
    onBack: () -> Unit,
    onAdd: () -> Unit,
) {
    CenterAlignedTopAppBar(
        title = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                YypTopBarTitle(title)
                // The badge has no content, so it draws as a small dot. The start padding keeps it
                // clear of the title text.
                if (batchNotice) Badge(modifier = Modifier.padding(start = 6.dp))
            }
        },
        navigationIcon = {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, AppStrings.get(R.string.learning_crat_article_screens_11d02415))
            }
        },
        actions = {
            IconButton(onClick = onAdd) {
                Icon(Icons.Default.Add, AppStrings.get(R.string.learning_vocabulary_dashboard_screen_ab38fd5c))
            }
        },
        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = VocabularyColors.pageBackground),
    )
}

/**
 * The list body: the single-column layout below 600dp, the grid from 600dp (the width the screen
 * uses to pick the list or grid state to scroll).
 */
@Composable
internal fun VocabularyDirectoryContent(
    padding: PaddingValues,
    items: List<VocabularyEntry>,
    filter: VocabularyFilter,
    stats: VocabularyStats,
    isAllCategory: Boolean,
    isLoading: Boolean,
    isLoadingMore: Boolean,
    hasNext: Boolean,
    errorMessage: String,
    playingUuid: String?,
    listState: LazyListState,
    gridState: LazyGridState,
    searchKeyword: String,
    searchText: String,
    onSearchTextChange: (String) -> Unit,
    onOpenSearch: () -> Unit,
    mutatingUuid: String,
    activeSegmentKey: String?,
    activeSegmentIndex: Int?,
    showPinyin: Boolean,
    onFilter: (VocabularyFilter) -> Unit,
    onRetry: () -> Unit,
    onAdd: (String) -> Unit,
    onPlay: (VocabularyEntry) -> Unit,
    onSegmentPlay: (VocabularyEntry, Int, VocabularySegment) -> Unit,
    onStatusChange: (VocabularyEntry, String) -> Unit,
    onEdit: (VocabularyEntry) -> Unit,
    onDelete: (VocabularyEntry) -> Unit,
    onLoadMore: () -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding),
        contentAlignment = Alignment.TopCenter,
    ) {
        // The width comes from the current configuration, so a rotation or resize recomposes into
        // the other layout. The bound is inclusive: 600dp gets the grid and 599dp gets the list.
        if (LocalConfiguration.current.screenWidthDp >= 600) {
            // Arguments are positional, so they must follow the parameter order of
            // AdaptiveVocabularyListContent exactly. The literal true in fourth place is passed
            // the same way to both layouts.
            AdaptiveVocabularyListContent(
                filter, stats, searchKeyword, true, searchText, onSearchTextChange, onOpenSearch, gridState, items,
                isLoading, isLoadingMore, hasNext, errorMessage, isAllCategory, showPinyin, playingUuid, activeSegmentKey,
                activeSegmentIndex, mutatingUuid, onFilter, onRetry, onAdd, onLoadMore, onPlay, onSegmentPlay, onEdit,
                onStatusChange, onDelete,
            )
        } else {
            // Takes the same argument list as the wide branch except that listState replaces
            // gridState. Keep the two calls in step when a parameter is added or moved.
            CompactVocabularyListContent(
                filter, stats, searchKeyword, true, searchText, onSearchTextChange, onOpenSearch, listState, items,
                isLoading, isLoadingMore, hasNext, errorMessage, isAllCategory, showPinyin, playingUuid, activeSegmentKey,
                activeSegmentIndex, mutatingUuid, onFilter, onRetry, onAdd, onLoadMore, onPlay, onSegmentPlay, onEdit,
                onStatusChange, onDelete,
            )
        }
    }
}

/**
 * The destructive confirm action, tinted with the theme's error colour. What confirming does is
 * left entirely to the caller.
 */
@Composable
internal fun VocabularyDeleteConfirmButton(onConfirm: () -> Unit) {
    TextButton(onClick = onConfirm) {
        Text(AppStrings.get(R.string.learning_vocabulary_category_screen_3755f56f), color = MaterialTheme.colorScheme.error)
    }
}

/**
 * The dialog's cancel action. It only forwards the tap; closing the dialog is up to the caller.
 */
@Composable
internal fun VocabularyDeleteCancelButton(onClick: () -> Unit) {
    TextButton(onClick = onClick) { Text(AppStrings.get(R.string.common_cancel)) }
}

@Composable
internal fun VocabularyDeleteDialogTitle() {
    Text(AppStrings.get(R.string.learning_vocabulary_list_screen_delete_title))
}

/**
 * The entry's word is passed as the format argument of the message resource.
 */
@Composable
internal fun VocabularyDeleteDialogText(entry: VocabularyEntry) {
    Text(AppStrings.get(R.string.learning_vocabulary_list_screen_8952f746, entry.word))
}
