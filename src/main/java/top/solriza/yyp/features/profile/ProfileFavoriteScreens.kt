/*
 * Shows one favourites list, with its paging state held in a view model kept separately for each
 * category. On compact widths the list is a single column of swipe-to-delete rows; on wider
 * screens it is a grid of cards with delete buttons. Both layouts share the same state branches,
 * category chips and load-more footer. A delete request is stored in pendingDelete and runs only
 * after the user confirms it in a dialog. Opening an item goes through ProfileFavoriteItemOpener,
 * which also receives the notice state; a set notice shows a second dialog.
 * ProfileFavoriteOpenRouter and the slug helpers turn an item or a chip selection into the values
 * the screens and requests use.
 */
package top.solriza.yyp.features.profile

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppColors
import top.solriza.yyp.core.ui.LocalAppToastHostState
import top.solriza.yyp.core.ui.YypAdaptiveBox

/**
 * One favourites list (audio content, check-ins, videos or songs): paged, audio split by content
 * category, each item opening its detail page and swiped (or, on wide screens, tapped) to delete.
 */
@Composable
fun ProfileFavoriteListScreen(
    session: AuthSession?,
    category: ProfileFavoriteCategory,
    onBack: () -> Unit,
    onOpenTarget: (String) -> Unit,
) {
    // Remembered once, so every view-model call from this screen gets the same service instance
    // across recompositions.
    val service = remember { ProfileService() }
    // The key includes the category's route value, so each favourites category gets its own
    // view-model instance and its own items, paging and selection inside the same owner.
    val viewModel: ProfileFavoriteListViewModel = viewModel(key = "profile-favorites-${category.routeValue}")
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val toast = LocalAppToastHostState.current
    // Kept as a MutableState instead of a delegated var so the opener below can write a notice
    // into it; the notice dialog at the end reads it.
    val notice = remember { mutableStateOf<ProfileFavoriteNotice?>(null) }
    // Handed to the category selector; the "All" chip sends an empty slug.
    val selectedContentCategory = remember { mutableStateOf("") }
    // A non-null value shows the confirmation dialog; nothing is deleted until its confirm button
    // runs.
    var pendingDelete by remember { mutableStateOf<ProfileFavoriteItem?>(null) }
    // Rebuilt only when the category or the navigation callback changes, so item clicks do not
    // allocate a new opener on every recomposition.
    val onOpen = remember(category, onOpenTarget) { ProfileFavoriteItemOpener(category, onOpenTarget, notice) }
    // Only records the item; the actual delete is started from the confirmation dialog.
    val onDelete: (ProfileFavoriteItem) -> Unit = { pendingDelete = it }

    // Keyed on openid, token and category, so signing in, signing out, refreshing the token or
    // switching category each relaunches the load call.
    LaunchedEffect(session?.openid, session?.token, category) {
        viewModel.loadIfNeeded(session, category, service)
    }

    // The modifier from the scaffold goes to the adaptive box, whose info drives the choice of
    // layout below.
    ProfileScaffold(title = category.title, onBack = onBack) { modifier ->
        YypAdaptiveBox(modifier) { info ->
            val items = uiState.items
            // One chips lambda is shared by both layouts. It renders only for audio content that
            // has categories and a session, because the selector needs a non-null session.
            val chips: @Composable () -> Unit = {
                if (category == ProfileFavoriteCategory.AudioContent && uiState.categories.isNotEmpty() && session != null) {
                    val select = ProfileContentCategorySelector(viewModel, session, category, service, selectedContentCategory)
                    ProfileFavoriteCategoryChips(uiState, onSelect = select)
                }
            }
            // Compact width gives the single-column list with swipe rows. Any wider class gives
            // the grid with the delete buttons.
            if (info.isCompactWidth) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(vertical = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // The chips are always the first item, even while loading or on error, so a
                    // chosen filter stays visible and can be changed.
                    item { chips() }
                    when {
                        // The order of the branches decides what shows. The spinner appears only
                        // while nothing is listed, so a reload keeps the old items on screen. An
                        // error is checked before emptiness, so a failed first load shows retry
                        // instead of the empty text.
                        uiState.loading && items.isEmpty() ->
                            item(content = ComposableSingletonsProfileFavoriteScreensKt.favoriteScreensItemContent)
                        // Retry asks the view model to reload the same category with the same
                        // session and service.
                        uiState.loadError.isNotBlank() -> item {
                            ProfileCenteredContent { cardModifier ->
                                ProfileFavoriteErrorCard(uiState.loadError, cardModifier) { viewModel.reload(session, category, service) }
                            }
                        }
                        // Reached only after loading finished without an error and returned no
                        // items.
                        items.isEmpty() -> item {
                            ProfileCenteredContent { cardModifier ->
                                ProfileStateCard(title = category.emptyText, modifier = cardModifier.padding(horizontal = 16.dp))
                            }
                        }
                        else -> {
                            // Built once per composition from the current items. The rows are
                            // keyed by stableKey, so a row's remembered swipe offset and height
                            // follow its item when the list shifts.
                            val content = CompactItemContent(items, category, uiState, onOpen, onDelete)
                            items(
                                count = items.size,
                                key = CompactItemsIndexedKey({ _, item -> item.stableKey }, items),
                                contentType = CompactItemsIndexedContentType(items),
                            ) { index -> content(this, index) }
                            // The footer is the last item and gets the paging flags and the
                            // non-fatal error from uiState; its callback asks for the next page.
                            item {
                                // transientError is shown in the footer rather than replacing the
                                // list, so items already loaded stay visible.
                                ProfileLoadMoreFooter(uiState.hasNext, uiState.loadingMore, uiState.transientError) {
                                    viewModel.loadMore(session, category, service)
                                }
                            }
                        }
                    }
                }
            } else {
                // The column count comes from the width class: 2 columns on medium width and 3 on
                // expanded width.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(info.adaptiveGridColumns(mediumColumns = 2, expandedColumns = 3)),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = info.pageHorizontalPadding, vertical = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Spanning maxLineSpan makes the chips, state cards and footer fill the whole
                    // grid row instead of one cell.
                    item(span = { GridItemSpan(maxLineSpan) }) { chips() }
                    when {
                        uiState.loading && items.isEmpty() -> item(
                            span = { GridItemSpan(maxLineSpan) },
                            content = ComposableSingletonsProfileFavoriteScreensKt.favoriteScreensGridItemContent,
                        )
                        // Unlike the list, the grid does not wrap the error card in
                        // ProfileCenteredContent.
                        uiState.loadError.isNotBlank() -> item(span = { GridItemSpan(maxLineSpan) }) {
                            ProfileFavoriteErrorCard(uiState.loadError, Modifier) { viewModel.reload(session, category, service) }
                        }
                        items.isEmpty() -> item(span = { GridItemSpan(maxLineSpan) }) {
                            ProfileStateCard(title = category.emptyText)
                        }
                        else -> {
                            // Grid cells use the adaptive card, which has a visible delete button
                            // instead of the swipe gesture.
                            val content = AdaptiveItemContent(items, category, uiState, onOpen, onDelete)
                            items(
                                count = items.size,
                                key = AdaptiveItemsKey({ it.stableKey }, items),
                                contentType = AdaptiveItemsContentType(AdaptiveItemsDefaultKey, items),
                            ) { index -> content(this, index) }
                            item(span = { GridItemSpan(maxLineSpan) }) {
                                ProfileLoadMoreFooter(uiState.hasNext, uiState.loadingMore, uiState.transientError) {
                                    viewModel.loadMore(session, category, service)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Confirming clears pendingDelete before starting the delete, so the dialog closes at once.
    // The resulting message is shown as a toast. Dismissing, or tapping outside, only clears the
    // pending item.
    pendingDelete?.let { item ->
        AlertDialog(
            onDismissRequest = { pendingDelete = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        pendingDelete = null
                        viewModel.deleteFavorite(session, item.favoriteId, service) { message -> toast.show(message) }
                    },
                    content = ComposableSingletonsProfileFavoriteScreensKt.favoriteScreensErrorText,
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { pendingDelete = null },
                    content = ComposableSingletonsProfileFavoriteScreensKt.favoriteScreensButtonText1,
                )
            },
            title = ComposableSingletonsProfileFavoriteScreensKt.favoriteScreensTextContent,
            text = { Text(AppStrings.get(R.string.profile_favorite_delete_message)) },
        )
    }

    // Confirming clears the notice first. A membership notice then also opens "/profile/vip". When
    // the message is blank, the text slot is null and the dialog shows only the title.
    notice.value?.let { current ->
        AlertDialog(
            onDismissRequest = { notice.value = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        notice.value = null
                        // A membership notice leads to the membership centre.
                        if (current.opensMembership) onOpenTarget("/profile/vip")
                    },
                    content = ComposableSingletonsProfileFavoriteScreensKt.favoriteScreensButtonText2,
                )
            },
            title = { Text(current.title) },
            text = if (current.message.isNotBlank()) ({ Text(current.message) }) else null,
        )
    }
}

/**
 * The message becomes the card's title, and its action button calls onRetry. Horizontal padding is
 * added to whatever modifier the caller passes in.
 */
@Composable
private fun ProfileFavoriteErrorCard(message: String, modifier: Modifier, onRetry: () -> Unit) {
    ProfileStateCard(
        title = message,
        actionText = AppStrings.get(R.string.shell_91bc1a8d0203),
        onAction = onRetry,
        modifier = modifier.padding(horizontal = 16.dp),
    )
}

// "All" plus the content categories the user has saved from; the chosen one filters the list.
@Composable
private fun ProfileFavoriteCategoryChips(
    uiState: ProfileFavoriteListUiState,
    onSelect: (String) -> Unit,
) {
    // The row scrolls horizontally, so a long list of categories runs off the edge instead of
    // wrapping or being squeezed.
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // "All" counts as selected whenever the selection is blank, and choosing it sends an empty
        // slug to clear the filter.
        FilterChip(
            selected = uiState.selectedContentCategory.isBlank(),
            onClick = { onSelect("") },
            label = ComposableSingletonsProfileFavoriteScreensKt.favoriteScreensTextContent2,
        )
        // Each chip is selected by exact slug equality with uiState's selection and reports its
        // own slug.
        uiState.categories.forEach { contentCategory ->
            FilterChip(
                selected = uiState.selectedContentCategory == contentCategory.slug,
                onClick = { onSelect(contentCategory.slug) },
                label = { Text(contentCategory.name) },
            )
        }
    }
}

/**
 * Shared by the swipe row and the adaptive card. While a delete runs, the subtitle is replaced by
 * the deleting text.
 */
@Composable
private fun ProfileFavoriteRowContent(
    item: ProfileFavoriteItem,
    category: ProfileFavoriteCategory,
    deleting: Boolean,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(
            item.displayTitle,
            fontWeight = FontWeight.SemiBold,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            if (deleting) AppStrings.get(R.string.profile_favorite_deleting) else profileFavoriteItemSubtitle(category, item),
            // VIP-only items are labelled in the accent colour.
            color = if (item.needVip) AppColors.warningText else profileMutedText,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/** A list row that reveals its delete action when swiped to the left; a tap opens the item. */
@Composable
internal fun ProfileFavoriteSwipeRow(
    modifier: Modifier,
    item: ProfileFavoriteItem,
    category: ProfileFavoriteCategory,
    deleting: Boolean,
    onOpen: () -> Unit,
    onDelete: () -> Unit,
) {
    // The density converts the action width to pixels and the measured row height back to dp.
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()
    // The action box is 84dp wide, and this pixel value both limits the drag and sets the snap
    // threshold. At density 2.0 it is 168px: fully open is -168 and the halfway point is -84.
    val actionWidthPx = with(density) { 84.dp.toPx() }
    // Both values are keyed by stableKey, so a composition slot reused for another item starts
    // closed and unmeasured.
    var rowHeightPx by remember(item.stableKey) { mutableIntStateOf(0) }
    val rowOffset = remember(item.stableKey) { Animatable(0f) }
    // Once the card has been measured, the action box takes the card's exact height. Before the
    // first measurement it falls back to filling the box's height.
    val actionHeightModifier = if (rowHeightPx > 0) {
        Modifier.height(with(density) { rowHeightPx.toDp() })
    } else {
        Modifier.fillMaxHeight()
    }
    Box(modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp), contentAlignment = Alignment.TopStart) {
        // The action exists only once the row has moved, so a closed row takes no delete clicks.
        if (rowOffset.value < -0.5f) {
            Box(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .width(84.dp)
                    .then(actionHeightModifier)
                    .background(MaterialTheme.colorScheme.error)
                    .clickable(enabled = !deleting) {
                        // The row is animated closed before onDelete opens the confirmation
                        // dialog, so it is closed whether or not the user confirms.
                        scope.launch(block = ProfileFavoriteSwipeRowReset(rowOffset))
                        onDelete()
                    },
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Filled.DeleteOutline,
                    contentDescription = AppStrings.get(R.string.shell_3755f56f2f83),
                    tint = Color.White,
                    modifier = Modifier.size(22.dp),
                )
            }
        }
        // The card is drawn after the action box, so it lies on top and hides the action until it
        // is dragged aside.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .offset { IntOffset(rowOffset.value.roundToInt(), 0) }
                .onSizeChanged { rowHeightPx = it.height }
                .clickable(enabled = !deleting, onClick = onOpen)
                .pointerInput(deleting, actionWidthPx) {
                    if (deleting) return@pointerInput
                    // With actionWidthPx 168, a drag released at -90 snaps open to -168, while one
                    // released at -80 closes to 0.
                    detectHorizontalDragGestures(
                        onDragStart = { scope.launch(block = ProfileFavoriteSwipeRowStop(rowOffset)) },
                        onDragEnd = {
                            // Snap open past half the action width, otherwise close.
                            val target = if (rowOffset.value <= -actionWidthPx / 2f) -actionWidthPx else 0f
                            scope.launch(block = ProfileFavoriteSwipeRowAnimateTo(rowOffset, target))
                        },
                        onDragCancel = { scope.launch(block = ProfileFavoriteSwipeRowReset(rowOffset)) },
                        onHorizontalDrag = { change, dragAmount ->
                            val next = (rowOffset.value + dragAmount).coerceIn(-actionWidthPx, 0f)
                            if (next != rowOffset.value) {
                                // The drag is consumed only when the offset really moved. At
                                // either clamp limit (0 or -actionWidthPx) the event passes on to
                                // enclosing handlers. For example, from -160 a drag of -20 gives
                                // -180, which is clamped to -168.
                                change.consume()
                                // Each drag event snaps to its new offset with no animation, so
                                // the card follows the finger.
                                scope.launch(block = ProfileFavoriteSwipeRowSnapTo(rowOffset, next))
                            }
                        },
                    )
                },
            shape = profileCardShape,
            color = profileCardContainer,
        ) {
            // The card shows the same title and subtitle as the adaptive card, including the
            // deleting state.
            ProfileFavoriteRowContent(item, category, deleting)
        }
    }
}

/** The wide-screen card: the same content with a delete button instead of the swipe. */
@Composable
internal fun ProfileFavoriteAdaptiveCard(
    item: ProfileFavoriteItem,
    category: ProfileFavoriteCategory,
    deleting: Boolean,
    onOpen: () -> Unit,
    onDelete: () -> Unit,
) {
    // Tapping the card opens the item, and the separate icon button deletes it. Both are disabled
    // while a delete runs.
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(enabled = !deleting, onClick = onOpen),
        shape = profileCardShape,
        color = profileCardContainer,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Weight 1 gives the content all the width that is left, so the delete button stays at
            // the end of the row.
            Box(modifier = Modifier.weight(1f)) { ProfileFavoriteRowContent(item, category, deleting) }
            IconButton(onClick = onDelete, enabled = !deleting) {
                Icon(
                    Icons.Filled.DeleteOutline,
                    contentDescription = AppStrings.get(R.string.shell_3755f56f2f83),
                    tint = profileDestructiveColor,
                )
            }
        }
    }
}

/**
 * The two outcomes resolve can produce for a favourite.
 */
enum class ProfileFavoriteOpenRoute {
    Workspace,
    Unavailable,
}

/**
 * For Unavailable the path is empty; for Workspace it is the detail path to navigate to.
 */
data class ProfileFavoriteOpenTarget(
    val route: ProfileFavoriteOpenRoute,
    val path: String,
)

/** Where a favourite opens: its detail page, or Unavailable when it carries no id to open. */
object ProfileFavoriteOpenRouter {
    /**
     * When profileFavoriteDetailPath gives null, this returns Unavailable with an empty path;
     * otherwise it returns Workspace with that path.
     */
    fun resolve(category: ProfileFavoriteCategory, item: ProfileFavoriteItem): ProfileFavoriteOpenTarget? {
        val path = profileFavoriteDetailPath(category, item)
            ?: return ProfileFavoriteOpenTarget(ProfileFavoriteOpenRoute.Unavailable, "")
        return ProfileFavoriteOpenTarget(ProfileFavoriteOpenRoute.Workspace, path)
    }
}

/**
 * A getter, so the string is looked up through AppStrings on each access instead of being stored
 * once.
 */
object ProfileMediaContentText {
    val favoriteContentUnavailable: String
        get() = AppStrings.get(R.string.profile_favorite_content_unavailable)
}

/** A content category slug as the server keys it: trimmed and lower-case. */
internal fun normalizeFeedContentCategory(value: String): String = value.trim().lowercase(Locale.ROOT)

/**
 * For audio content, " Music " becomes "music". For every other category any selection becomes "",
 * so those lists are never filtered by content category.
 */
object ProfileMediaContentFeedPresentation {
    /** Only audio favourites are split by content category; other lists keep the unfiltered slug. */
    fun normalizeCategory(category: ProfileFavoriteCategory, selectedCategory: String): String =
        if (category == ProfileFavoriteCategory.AudioContent) normalizeFeedContentCategory(selectedCategory) else ""
}
