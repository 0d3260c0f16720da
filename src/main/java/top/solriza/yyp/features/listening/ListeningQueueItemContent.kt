/*
 * Renders one row of the listening playlist queue inside a lazy list. It builds the row's modifier
 * from the drag state, creates remembered handler objects for play, open-source, drag,
 * accessibility moves and delete, and passes them to ListeningDetailQueueRow. Shared screen state
 * lives in MutableState holders taken by the constructor. The same draggingItemUuid, detail and
 * errorMessage holders are handed to several handlers, so a drag or reorder started from one row
 * changes what every other row shows and allows. A drag runs as start, then moves, then either end
 * or cancel.
 */
package top.solriza.yyp.features.listening

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.zIndex

import kotlinx.coroutines.Job

import top.solriza.yyp.core.auth.AuthSession

/**
 * Content of one queue row: wires the row's tap, drag, reorder and delete handlers to the shared screen state.
 */
internal class ListeningQueueItemContent(
    val items: List<ListeningPlaylistItem>,
    val playlistUuid: String,
    val snapshot: ListeningPlaylistDetail,
    val playback: ListeningPlaybackController,
    val scope: kotlinx.coroutines.CoroutineScope,
    val session: AuthSession,
    val onOpenSource: (ListeningPlaylistItem) -> Unit,
    val listState: LazyListState,
    val fallbackQueueItemStepPx: Float,
    val hapticFeedback: androidx.compose.ui.hapticfeedback.HapticFeedback,
    val autoScrollEdgePx: Float,
    val autoScrollMinimumStepPx: Float,
    val autoScrollMaximumStepPx: Float,
    val service: ListeningService,
    val draggingItemUuid: androidx.compose.runtime.MutableState<String?>,
    val draggingItemOffsetPx: androidx.compose.runtime.MutableFloatState,
    val reordering: androidx.compose.runtime.MutableState<Boolean>,
    val reorderingInProgress: androidx.compose.runtime.MutableState<Boolean>,
    val deletingItemUuid: androidx.compose.runtime.MutableState<String>,
    val detail: androidx.compose.runtime.MutableState<ListeningPlaylistDetail?>,
    val dragBaselineItems: androidx.compose.runtime.MutableState<List<ListeningPlaylistItem>?>,
    val dragPointerYPx: androidx.compose.runtime.MutableFloatState,
    val errorMessage: androidx.compose.runtime.MutableState<String>,
    val autoScrollJob: androidx.compose.runtime.MutableState<Job?>,
) {
    /**
     * Called once per visible index with that item's LazyItemScope, which animateItem needs. The
     * body reads draggingItemUuid, reordering, reorderingInProgress and deletingItemUuid, so the
     * row recomposes whenever another row changes them.
     */
    @Composable
    operator fun invoke(itemScope: androidx.compose.foundation.lazy.LazyItemScope, index: Int) {
        // index must lie within items, or this throws IndexOutOfBoundsException.
        val item = items[index]
        // draggingItemUuid is null when no drag is active, so then no row counts as dragging.
        val isDragging = draggingItemUuid.value == item.uuid
        // The dragged row skips placement animation and is drawn above its neighbours.
        val row = Modifier
            .then(if (isDragging) Modifier else with(itemScope) { Modifier.animateItem() })
            .zIndex(if (isDragging) 1f else 0f)
        // Keyed only on isDragging, so the layer block is rebuilt just when this row starts or
        // stops being the dragged one. Offset changes reach it through the holder instead.
        val dragOffsetLayer = remember(
            isDragging,
        ) {
            // The holder itself is passed, not its current float, so the block can read the latest
            // offset whenever it runs.
            DraggingItemGraphicsBlock(isDragging, draggingItemOffsetPx)
        }
        // The block overload of graphicsLayer reads state during the layer phase. Each drag step
        // can then move the row without recomposing it.
        val rowMod = row.graphicsLayer(dragOffsetLayer)

        // Keyed on item, so when a different item lands at this index the tap starts playback of
        // the new item rather than the old one.
        val onTap = remember(scope, playback, session, item) {
            StartPlaybackAction(
                item = item,
                scope = scope,
                detail = detail,
                playback = playback,
                session = session,
            )
        }
        // Wraps the caller's onOpenSource callback together with this row's item.
        val onOpenSourceClick = remember(onOpenSource, item) { OpenSourceAction(onOpenSource, item) }
        // Rebuilt if the list state or the item changes. The reorder, baseline and pointer holders
        // it receives are shared, so starting here sets state that the move, end and cancel
        // handlers read.
        val onDragStart = remember(listState, item) {
            BeginDragAction(
                item = item,
                listState = listState,
                detail = detail,
                reordering = reordering,
                reorderingInProgress = reorderingInProgress,
                draggingItemUuid = draggingItemUuid,
                dragBaselineItems = dragBaselineItems,
                draggingItemOffsetPx = draggingItemOffsetPx,
                dragPointerYPx = dragPointerYPx,
                errorMessage = errorMessage,
            )
        }
        // item is not among the keys and is not passed in. The action learns which row is moving
        // only from draggingItemUuid, so it is not rebuilt when this row's item changes.
        val onDragMove = remember(
            listState,
            fallbackQueueItemStepPx,
            hapticFeedback,
            autoScrollEdgePx,
            autoScrollMinimumStepPx,
            autoScrollMaximumStepPx,
            scope,
        ) {
            // It takes the auto-scroll settings and the autoScrollJob holder together with scope,
            // so it can scroll the list while the pointer stays near an edge.
            DragByAction(
                draggingItemUuid = draggingItemUuid,
                dragPointerYPx = dragPointerYPx,
                listState = listState,
                fallbackQueueItemStepPx = fallbackQueueItemStepPx,
                hapticFeedback = hapticFeedback,
                detail = detail,
                draggingItemOffsetPx = draggingItemOffsetPx,
                scope = scope,
                autoScrollEdgePx = autoScrollEdgePx,
                autoScrollMinimumStepPx = autoScrollMinimumStepPx,
                autoScrollMaximumStepPx = autoScrollMaximumStepPx,
                autoScrollJob = autoScrollJob,
            )
        }
        // Also independent of item. It receives dragBaselineItems and detail, the list before and
        // during the drag, together with the service and session it needs to report the result for
        // playlistUuid.
        val onDragEnd = remember(playback, scope, service, session, playlistUuid) {
            FinishDragAction(
                dragBaselineItems = dragBaselineItems,
                detail = detail,
                autoScrollJob = autoScrollJob,
                draggingItemUuid = draggingItemUuid,
                draggingItemOffsetPx = draggingItemOffsetPx,
                dragPointerYPx = dragPointerYPx,
                playback = playback,
                scope = scope,
                reorderingInProgress = reorderingInProgress,
                errorMessage = errorMessage,
                service = service,
                session = session,
                playlistUuid = playlistUuid,
            )
        }
        // Has no keys, so it is built once per row composition. It only captures state holders,
        // which stay the same objects, so nothing else needs tracking.
        val onDragCancel = remember {
            // It receives the baseline and the live detail along with autoScrollJob and the drag
            // holders, but no service, so cancelling reaches only local state.
            CancelDragAction(
                dragBaselineItems = dragBaselineItems,
                detail = detail,
                autoScrollJob = autoScrollJob,
                draggingItemUuid = draggingItemUuid,
                draggingItemOffsetPx = draggingItemOffsetPx,
                dragPointerYPx = dragPointerYPx,
            )
        }
        // The accessibility move-up (onReorderLongPress) and move-down (onReorder) actions share one
        // set of inputs and are rebuilt when any of them changes.
        val onReorderLongPress = remember(hapticFeedback, playback, scope, service, session, playlistUuid, item) {
            MoveItemUpForAccessibility(
                item = item,
                hapticFeedback = hapticFeedback,
                detailState = detail,
                reorderingState = reordering,
                reorderingInProgressState = reorderingInProgress,
                draggingItemUuidState = draggingItemUuid,
                playback = playback,
                scope = scope,
                errorMessageState = errorMessage,
                service = service,
                session = session,
                playlistUuid = playlistUuid,
            )
        }
        // Same key set as the move-up action above, so both are rebuilt together.
        val onReorder = remember(hapticFeedback, playback, scope, service, session, playlistUuid, item) {
            MoveItemDownForAccessibility(
                item = item,
                hapticFeedback = hapticFeedback,
                detailState = detail,
                reorderingState = reordering,
                reorderingInProgressState = reorderingInProgress,
                draggingItemUuidState = draggingItemUuid,
                playback = playback,
                scope = scope,
                errorMessageState = errorMessage,
                service = service,
                session = session,
                playlistUuid = playlistUuid,
            )
        }
        // Passes the deletingItemUuid holder, which this row compares with item.uuid to show its
        // deleting state and which blocks actions on every row while it is not blank.
        val onDelete = remember(scope, service, session, playlistUuid, playback, item) {
            // It also receives playback and detail, so a delete can reach both the player and the
            // shown playlist.
            DeleteItemAction(
                item = item,
                scope = scope,
                deletingItemUuid = deletingItemUuid,
                errorMessage = errorMessage,
                service = service,
                session = session,
                playlistUuid = playlistUuid,
                playback = playback,
                detail = detail,
            )
        }
        // A row may drag only when no reorder request is in flight, no delete is pending (a blank
        // uuid means none), and no other row is being dragged. The dragged row still passes, so
        // its own gesture is not cut off mid-drag. itemCount comes from snapshot, not from items.
        ListeningDetailQueueRow(
            modifier = rowMod,
            playlistUuid = playlistUuid,
            item = item,
            index = index,
            itemCount = snapshot.items.size,
            playback = playback,
            reordering = reordering.value,
            dragging = isDragging,
            actionsEnabled = !reorderingInProgress.value &&
                deletingItemUuid.value.isBlank() &&
                (draggingItemUuid.value == null || isDragging),
            deleting = deletingItemUuid.value == item.uuid,
            onPlay = onTap,
            onOpenSource = onOpenSourceClick,
            onDragStart = onDragStart,
            onDrag = onDragMove,
            onDragEnd = onDragEnd,
            onDragCancel = onDragCancel,
            onMoveUp = onReorderLongPress,
            onMoveDown = onReorder,
            onDelete = onDelete,
        )
    }
}
