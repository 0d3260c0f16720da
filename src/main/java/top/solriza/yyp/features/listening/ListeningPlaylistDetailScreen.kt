/*
 * Shows one listening playlist and wires up its actions. It loads the playlist into Compose state,
 * starts or toggles playback through the playback controller, and saves a new item order with
 * rollback. The composable creates every mutable holder with remember and passes the MutableState
 * objects down to the top-level functions, which write to them from coroutines launched on the
 * screen's scope. Opening the full player replaces the whole page until back is pressed, and the
 * delete dialog is composed above the scaffold. A reorder is applied to the controller first and
 * to the server second, and both are reverted if the server call fails.
 */
package top.solriza.yyp.features.listening

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.apiUserVisibleErrorMessage
import top.solriza.yyp.core.ui.AppColors
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar
import top.solriza.yyp.core.ui.YypTopBarTitle

// Listening playlist detail screen helpers: they read and write the screen state,
// reload the playlist, start playback and persist reordered items.
private fun getDetail(state: androidx.compose.runtime.MutableState<ListeningPlaylistDetail?>): ListeningPlaylistDetail? = state.value

private fun setLoading(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) { state.value = value }

private fun isLoading(state: androidx.compose.runtime.MutableState<Boolean>): Boolean = state.value

private fun getErrorMessage(state: androidx.compose.runtime.MutableState<String>): String = state.value

private fun setErrorMessage(state: androidx.compose.runtime.MutableState<String>, value: String) { state.value = value }

private fun setDetail(state: androidx.compose.runtime.MutableState<ListeningPlaylistDetail?>, value: ListeningPlaylistDetail) { state.value = value }

private fun isDialogOpen(state: androidx.compose.runtime.MutableState<Boolean>): Boolean = state.value

private fun setDialogOpen(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) { state.value = value }

private fun isMenuOpen(state: androidx.compose.runtime.MutableState<Boolean>): Boolean = state.value

private fun setMenuOpen(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) { state.value = value }

private fun isReordering(state: androidx.compose.runtime.MutableState<Boolean>): Boolean = state.value

private fun setReordering(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) { state.value = value }

private fun isSheetVisible(state: androidx.compose.runtime.MutableState<Boolean>): Boolean = state.value

private fun setSheetVisible(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) { state.value = value }

private fun isSearchActive(state: androidx.compose.runtime.MutableState<Boolean>): Boolean = state.value

private fun setSearchActive(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) { state.value = value }

private fun isConfirmOpen(state: androidx.compose.runtime.MutableState<Boolean>): Boolean = state.value

private fun setConfirmOpen(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) { state.value = value }

private fun getSearchQuery(state: androidx.compose.runtime.MutableState<String>): String = state.value

private fun getTitleText(state: androidx.compose.runtime.MutableState<String>): String = state.value

private fun getSubtitleText(state: androidx.compose.runtime.MutableState<String>): String = state.value

private fun getScrollFraction(state: androidx.compose.runtime.MutableFloatState): Float = state.floatValue

private fun getProgress(state: androidx.compose.runtime.MutableFloatState): Float = state.floatValue

private fun getItems(state: androidx.compose.runtime.MutableState<List<ListeningPlaylistItem>>): List<ListeningPlaylistItem> = state.value

private fun getJob(state: androidx.compose.runtime.MutableState<kotlinx.coroutines.Job?>): kotlinx.coroutines.Job? = state.value

internal fun reload(
    scope: kotlinx.coroutines.CoroutineScope,
    loading: androidx.compose.runtime.MutableState<Boolean>,
    errorMessage: androidx.compose.runtime.MutableState<String>,
    service: ListeningService,
    session: AuthSession,
    playlistUuid: String,
    detail: androidx.compose.runtime.MutableState<ListeningPlaylistDetail?>,
) {
    // The error is cleared before the fetch so an old message does not sit beside a new spinner.
    // On failure, detail keeps its previous value, so a failed reload leaves the last loaded
    // playlist on screen together with the error.
    scope.launch {
        setLoading(loading, true)
        setErrorMessage(errorMessage, "")
        // runCatching turns a thrown error into a failure result, so the loading flag below is
        // reset after either outcome. The string resource is the fallback handed to
        // apiUserVisibleErrorMessage when it builds the text to show.
        runCatching { service.fetchPlaylist(session, playlistUuid) }
            .onSuccess { updated -> setDetail(detail, updated) }
            .onFailure { error ->
                setErrorMessage(errorMessage, apiUserVisibleErrorMessage(error, AppStrings.get(R.string.media_8a5e82cdc71a)))
            }
        setLoading(loading, false)
    }
}

internal fun startPlayback(
    scope: kotlinx.coroutines.CoroutineScope,
    state: androidx.compose.runtime.MutableState<ListeningPlaylistDetail?>,
    controller: ListeningPlaybackController,
    session: AuthSession,
    item: ListeningPlaylistItem,
) {
    // Returns without doing anything when nothing is loaded yet or the tapped item is unavailable.
    // Otherwise the controller receives the whole loaded item list plus the chosen item's uuid,
    // not a sublist cut at that item.
    val detail = state.value ?: return
    if (!item.isAvailable) return
    scope.launch {
        controller.start(
            playlistUuid = detail.playlist.uuid,
            playlistTitle = detail.playlist.displayName,
            items = detail.items,
            startItemId = item.uuid,
            session = session,
        )
    }
}

internal fun toggleHeroPlayback(
    controller: ListeningPlaybackController,
    playlistUuid: String,
    state: androidx.compose.runtime.MutableState<ListeningPlaylistDetail?>,
    scope: kotlinx.coroutines.CoroutineScope,
    session: AuthSession,
) {
    val detail = state.value ?: return
    // When the controller already holds an active queue for this same playlist, the hero button
    // only pauses or resumes. Otherwise it starts from the first available item: for items [A
    // unavailable, B, C] playback starts at B. If no item is available, nothing happens.
    if (controller.playlistUuid == playlistUuid && controller.hasActiveQueue) {
        controller.togglePlayPause()
        return
    }
    val first = detail.items.firstOrNull { it.isAvailable } ?: return
    startPlayback(scope, state, controller, session, first)
}

internal fun persistReorderedItems(
    controller: ListeningPlaybackController,
    scope: kotlinx.coroutines.CoroutineScope,
    reordering: androidx.compose.runtime.MutableState<Boolean>,
    errorMessage: androidx.compose.runtime.MutableState<String>,
    service: ListeningService,
    session: AuthSession,
    playlistUuid: String,
    detail: androidx.compose.runtime.MutableState<ListeningPlaylistDetail?>,
    beforeItems: List<ListeningPlaylistItem>,
    reorderedItems: List<ListeningPlaylistItem>,
) {
    val beforeIds = beforeItems.map { it.uuid }
    val afterIds = reorderedItems.map { it.uuid }
    // Order is compared by uuid, so dragging a row back to its own slot produces the same id list
    // and saves nothing. The flag also blocks a second save while one is still running, so two
    // requests cannot finish out of order.
    if (beforeIds == afterIds || isReordering(reordering)) return
    setReordering(reordering, true)
    setErrorMessage(errorMessage, "")
    // The controller takes the new order before the network call, so playback follows it at once;
    // the failure branch below undoes this.
    controller.reorderItems(afterIds)
    scope.launch {
        runCatching { service.reorderItems(session, playlistUuid, afterIds) }
            .onFailure { error ->
                detail.value = detail.value?.copy(items = beforeItems)
                controller.reorderItems(beforeIds)
                setErrorMessage(errorMessage, apiUserVisibleErrorMessage(error, AppStrings.get(R.string.media_997a07fb4bbd)))
            }
        // Reached after success and after failure alike, so a new reorder can be saved either way.
        setReordering(reordering, false)
    }
}

/**
 * One playlist (route /listening/playlist?uuid=, login required): the hero with play all, the
 * rows (tap to play from there, a menu to open the source or remove it, handles to reorder while
 * sorting, with move up and down for accessibility), deleting the playlist from the top bar, and
 * the mini player opening the full player over the page.
 */
@Composable
fun ListeningPlaylistScreen(
    session: AuthSession,
    playlistUuid: String,
    playback: ListeningPlaybackController,
    onBack: () -> Unit,
    onOpenSource: (ListeningPlaylistItem) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val service = remember { ListeningService() }
    val listState = rememberLazyListState()
    val feedback = LocalHapticFeedback.current
    val density = LocalDensity.current
    val loading = remember { mutableStateOf(true) }
    // Keyed on playlistUuid, so opening a different playlist starts from null instead of showing
    // the previous one. The other holders are not keyed and carry their values across that change.
    val detail = remember(playlistUuid) { mutableStateOf<ListeningPlaylistDetail?>(null) }
    val errorMessage = remember { mutableStateOf("") }
    val draggingItemUuid = remember { mutableStateOf<String?>(null) }
    val draggingItemOffsetPx = remember { mutableFloatStateOf(0f) }
    val reordering = remember { mutableStateOf(false) }
    val reorderingInProgress = remember { mutableStateOf(false) }
    val dragBaselineItems = remember { mutableStateOf<List<ListeningPlaylistItem>?>(null) }
    val autoScrollJob = remember { mutableStateOf<Job?>(null) }
    val dragPointerYPx = remember { mutableFloatStateOf(0f) }
    val deletingItemUuid = remember { mutableStateOf("") }
    val showDeleteDialog = remember { mutableStateOf(false) }
    val deletingPlaylist = remember { mutableStateOf(false) }
    val deletePlaylistError = remember { mutableStateOf("") }
    val showPlayer = remember { mutableStateOf(false) }
    // The action is rebuilt whenever the scope, service, session or uuid changes. The
    // LaunchedEffect keyed on it therefore runs a fresh load on first composition and again after
    // any of those changes.
    val onReload = remember(scope, service, session, playlistUuid) {
        ReloadPlaylistAction(scope, loading, errorMessage, service, session, playlistUuid, detail)
    }
    LaunchedEffect(onReload) { onReload() }

    // The full player takes the page while open; the playlist's state stays above it.
    if (showPlayer.value) {
        // Back is intercepted only while the player is shown, so it closes the player instead of
        // leaving the screen. The return skips the scaffold and the delete dialog for as long as
        // the player is open.
        BackHandler { showPlayer.value = false }
        ListeningPlayerScreen(playback = playback, onBack = { showPlayer.value = false })
        return
    }

    // Read here rather than in the bar's slot, which is composed apart from this function; the
    // load writes it from whichever thread its answer comes back on.
    val loaded = detail.value
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { YypTopBarTitle(loaded?.playlist?.displayName.orEmpty()) },
                navigationIcon = { IconButton(onClick = onBack, content = backIcon) },
                actions = {
                    if (loaded?.items?.isNotEmpty() == true) {
                        // Flips sort mode. The button appears only when the loaded playlist has at
                        // least one item, so an empty playlist offers no way to enter sort mode.
                        TextButton(onClick = { reordering.value = !reordering.value }) {
                            Text(AppStrings.get(if (reordering.value) R.string.listening_sort_done else R.string.listening_sort))
                        }
                    }
                    if (loaded != null) {
                        // Clears the previous delete failure before opening the dialog, so the
                        // dialog never starts out showing an old error.
                        IconButton(onClick = {
                            deletePlaylistError.value = ""
                            showDeleteDialog.value = true
                        }) {
                            Icon(Icons.Rounded.DeleteOutline, contentDescription = AppStrings.get(R.string.media_288d7f41f40f))
                        }
                    }
                },
            )
        },
        bottomBar = {
            if (playback.hasActiveQueue) {
                // The mini player appears whenever the controller has any active queue, including
                // one started from a different playlist. The check does not compare playlist
                // uuids.
                ListeningMiniPlayer(playback = playback, onOpenPlayer = { showPlayer.value = true })
            }
        },
        containerColor = AppColors.pageBackground,
    ) { padding ->
        with(density) {
            // with(density) supplies toPx() for the current screen. At density 2.0, for example,
            // the 69dp step becomes 138px, the 72dp edge 144px, and the scroll steps range from
            // 8px to 36px.
            playlistContent(
                scope = scope,
                service = service,
                session = session,
                playlistUuid = playlistUuid,
                listState = listState,
                controller = playback,
                onOpenItem = onOpenSource,
                // A row is 68dp and its divider 1dp; the list scrolls by itself within 72dp of its
                // edges, faster nearer the edge.
                fallbackQueueItemStepPx = 69.dp.toPx(),
                feedback = feedback,
                autoScrollEdgePx = 72.dp.toPx(),
                autoScrollMinimumStepPx = 4.dp.toPx(),
                autoScrollMaximumStepPx = 18.dp.toPx(),
                loading = loading,
                detail = detail,
                errorMessage = errorMessage,
                draggingItemUuid = draggingItemUuid,
                draggingItemOffsetPx = draggingItemOffsetPx,
                reordering = reordering,
                reorderingInProgress = reorderingInProgress,
                dragBaselineItems = dragBaselineItems,
                autoScrollJob = autoScrollJob,
                dragPointerYPx = dragPointerYPx,
                deletingItemUuid = deletingItemUuid,
                padding = padding,
            )
        }
    }

    if (showDeleteDialog.value) {
        // Dismissing by tapping outside or pressing back is ignored while deletingPlaylist is
        // true, so the dialog cannot close in the middle of a delete. It stays composed until
        // showDeleteDialog turns false.
        AlertDialog(
            onDismissRequest = { if (!deletingPlaylist.value) showDeleteDialog.value = false },
            title = { TitleText(detail) },
            text = { ErrorText(deletePlaylistError) },
            confirmButton = {
                SaveButton(
                    scope, service, session, playlistUuid, playback, onBack,
                    deletingPlaylist, deletePlaylistError, showDeleteDialog,
                )
            },
            dismissButton = { DismissButton(deletingPlaylist, showDeleteDialog) },
        )
    }
}
