/*
 * Removes one playlist item through the service and draws the body of the playlist detail screen.
 * All state is passed in as holders that the caller owns, so this code and the row content read
 * and write the same loading, detail, error, drag and deletion values. A deletion marks the item
 * in deletingItemUuid, calls the server, and then changes the playback controller and the local
 * detail only if the server call succeeded. The body then picks its view from loading and detail,
 * and the remembered list content builds a header, an optional error, and then either an empty
 * state or one keyed row per item.
 */
package top.solriza.yyp.features.listening

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.apiUserVisibleErrorMessage

/**
 * Sets the deletion marker and clears the error at once, then runs the delete in a coroutine. On
 * success it drops the item from the controller and from the local detail. On failure it shows the
 * server's message or a localized fallback. Either way it clears the marker afterward.
 */
internal fun removeListeningPlaylistItem(
    scope: CoroutineScope,
    deletingItemUuid: MutableState<String>,
    errorMessage: MutableState<String>,
    service: ListeningService,
    session: AuthSession,
    playlistUuid: String,
    controller: ListeningPlaybackController,
    detail: MutableState<ListeningPlaylistDetail?>,
    item: ListeningPlaylistItem,
) {
    // Only one item is deleted at a time.
    if (deletingItemUuid.value.isNotBlank()) return
    // The marker is set before the coroutine starts, so a second tap that arrives before the
    // request begins is already blocked by the guard above.
    deletingItemUuid.value = item.uuid
    // Clears any earlier error so it is not still shown while this new request runs.
    errorMessage.value = ""
    scope.launch {
        // Any exception from the delete call is caught here and sent to onFailure, so the code
        // after this chain always runs.
        runCatching {
            service.deleteItem(session, playlistUuid, item.uuid)
        }.onSuccess {
            // The playback queue is changed only after the server has confirmed the delete, which
            // keeps the queue matching the stored playlist.
            controller.removeItem(item.uuid)
            // If detail is null it stays null. Otherwise every entry with this uuid is dropped
            // from the copy.
            detail.value = detail.value?.let { current ->
                val nextItems = current.items.filterNot { it.uuid == item.uuid }
                // The count is taken from the list that remains rather than decreased by one. For
                // example, five items with one removed gives an itemCount of 4.
                current.copy(
                    playlist = current.playlist.copy(itemCount = nextItems.size),
                    items = nextItems,
                )
            }
        }.onFailure { error ->
            errorMessage.value = apiUserVisibleErrorMessage(error, AppStrings.get(R.string.media_9d68b2ff38ca))
        }
        // Clearing the marker after both outcomes releases the one-at-a-time guard, so the next
        // delete can start.
        deletingItemUuid.value = ""
    }
}

/**
 * Shows one of three states: the loading view, the failure view with retry, or the playlist list.
 * The rows drag by item uuid (ListeningQueueItemContent and the drag engine in
 * ListeningPlaylistDetailScreen.2.kt); the state holders are theirs.
 */
@Composable
internal fun playlistContent(
    scope: CoroutineScope,
    service: ListeningService,
    session: AuthSession,
    playlistUuid: String,
    listState: LazyListState,
    controller: ListeningPlaybackController,
    onOpenItem: (ListeningPlaylistItem) -> Unit,
    fallbackQueueItemStepPx: Float,
    feedback: HapticFeedback,
    autoScrollEdgePx: Float,
    autoScrollMinimumStepPx: Float,
    autoScrollMaximumStepPx: Float,
    loading: MutableState<Boolean>,
    detail: MutableState<ListeningPlaylistDetail?>,
    errorMessage: MutableState<String>,
    draggingItemUuid: MutableState<String?>,
    draggingItemOffsetPx: MutableFloatState,
    reordering: MutableState<Boolean>,
    reorderingInProgress: MutableState<Boolean>,
    dragBaselineItems: MutableState<List<ListeningPlaylistItem>?>,
    autoScrollJob: MutableState<Job?>,
    dragPointerYPx: MutableFloatState,
    deletingItemUuid: MutableState<String>,
    padding: PaddingValues,
) {
    // The box fills the screen inside the scaffold padding and aligns to the top center, so the
    // list, capped at 1080 dp, sits centered on wide screens.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding),
        contentAlignment = Alignment.TopCenter,
    ) {
        // The branch order matters. The loading view shows only when there is no detail yet, so a
        // reload over an existing detail keeps the list on screen.
        when {
            loading.value && detail.value == null -> ListeningPlaylistLoadingState()
            // When nothing is loading and no detail exists, the failure view shows the current
            // error. Its retry lambda is remembered on the four values it captures.
            detail.value == null -> ListeningPlaylistFailureState(
                errorMessage.value,
                remember(scope, service, session, playlistUuid) {
                    {
                        // Retry passes in the same loading, error and detail holders, so when it
                        // finishes this when block chooses its branch again from their new values.
                        reload(
                            scope = scope,
                            loading = loading,
                            errorMessage = errorMessage,
                            service = service,
                            session = session,
                            playlistUuid = playlistUuid,
                            detail = detail,
                        )
                    }
                },
            )

            else -> detail.value?.let { current ->
                LazyColumn(
                    modifier = Modifier
                        .widthIn(max = 1080.dp)
                        .fillMaxWidth(),
                    state = listState,
                    contentPadding = PaddingValues(bottom = 18.dp),
                    // Scrolling is locked while a row is dragged; the drag scrolls the list itself at
                    // the edges.
                    userScrollEnabled = draggingItemUuid.value == null,
                    content = remember<LazyListScope.() -> Unit>(
                        current,
                        controller,
                        playlistUuid,
                        scope,
                        session,
                        onOpenItem,
                        listState,
                        fallbackQueueItemStepPx,
                        feedback,
                        autoScrollEdgePx,
                        autoScrollMinimumStepPx,
                        autoScrollMaximumStepPx,
                        service,
                    ) {
                        {
                            // The hero header is always the first item, whether or not the
                            // playlist has items.
                            item {
                                detailHeroItem(current, controller, playlistUuid, detail, scope, session)
                            }

                            // The screen's own error wins over the playback error.
                            val detailError = errorMessage.value.ifBlank { controller.errorMessage }
                            // The error row is added only when at least one of the two messages is
                            // not blank.
                            if (detailError.isNotBlank()) {
                                item {
                                    ListeningDetailInlineError(detailError)
                                }
                            }

                            // With no items, a single empty-state row follows the header and any
                            // error, and no drag rows are built.
                            if (current.items.isEmpty()) {
                                item {
                                    ListeningPlaylistEmptyState()
                                }
                            } else {
                                // The row builder is created once each time this content runs,
                                // with all shared drag, deletion and error holders. It returns a
                                // function that draws the row at a given index.
                                val rowContent = ListeningQueueItemContent(
                                    items = current.items,
                                    playlistUuid = playlistUuid,
                                    snapshot = current,
                                    playback = controller,
                                    scope = scope,
                                    session = session,
                                    onOpenSource = onOpenItem,
                                    listState = listState,
                                    fallbackQueueItemStepPx = fallbackQueueItemStepPx,
                                    hapticFeedback = feedback,
                                    autoScrollEdgePx = autoScrollEdgePx,
                                    autoScrollMinimumStepPx = autoScrollMinimumStepPx,
                                    autoScrollMaximumStepPx = autoScrollMaximumStepPx,
                                    service = service,
                                    draggingItemUuid = draggingItemUuid,
                                    draggingItemOffsetPx = draggingItemOffsetPx,
                                    reordering = reordering,
                                    reorderingInProgress = reorderingInProgress,
                                    deletingItemUuid = deletingItemUuid,
                                    detail = detail,
                                    dragBaselineItems = dragBaselineItems,
                                    dragPointerYPx = dragPointerYPx,
                                    errorMessage = errorMessage,
                                    autoScrollJob = autoScrollJob,
                                )
                                // Rows are keyed by uuid, so a row keeps its identity and state as
                                // items are reordered or removed. Lazy list keys must be unique,
                                // so each uuid may appear only once in items.
                                itemsIndexed(
                                    items = current.items,
                                    key = { _, item -> item.uuid },
                                ) { index, _ ->
                                    rowContent(this, index)
                                }
                            }
                        }
                    },
                )
            }
        }
    }
}
