/*
 * Reorders playlist items by dragging, with all drag progress held in Compose state objects that
 * the caller passes to every call. beginDrag snapshots the item list and places the pointer.
 * dragBy moves the pointer, turns the accumulated offset into swaps with neighbouring items
 * through applyDragDelta, and then starts or stops an auto-scroll coroutine that feeds each
 * scrolled distance back into the same swap logic. finishDrag clears the drag and persists the
 * snapshot against the current order, while cancelDrag puts the snapshot back before clearing.
 * moveItemForAccessibility moves one item by a step outside any drag and persists the change at
 * once.
 */
package top.solriza.yyp.features.listening

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs
import top.solriza.yyp.core.auth.AuthSession

// Drag-and-drop reordering for the listening playlist detail screen: applying drag deltas,
// auto-scrolling at the edges, starting, moving, finishing and cancelling a drag, and moving
// items for accessibility.
private fun desiredAutoScrollDelta(
    listState: LazyListState,
    edgePx: Float,
    minimumStepPx: Float,
    maximumStepPx: Float,
    draggingItemUuidState: MutableState<String?>,
    dragPointerYState: MutableFloatState,
): Float {
    // Returns zero when no drag is active, so the auto-scroll loop ends on its next pass once
    // clearDragState nulls the uuid.
    if (draggingItemUuidState.value == null) return 0f
    val layout = listState.layoutInfo
    val top = layout.viewportStartOffset.toFloat()
    val bottom = layout.viewportEndOffset.toFloat()
    // The pointer is measured against the viewport start and end offsets, the same space beginDrag
    // seeds it in from item offsets.
    val distanceToTop = dragPointerYState.floatValue - top
    val distanceToBottom = bottom - dragPointerYState.floatValue
    return when {
        // Speed ramps linearly toward the edge. With edgePx 100, minimum 4 and maximum 20, a
        // pointer 25 px below the top gives progress 0.75 and a step of -(4 + 16 * 0.75) = -16,
        // which scrolls up. A pointer above the top makes the distance negative and is clamped to
        // full speed.
        distanceToTop < edgePx -> {
            val progress = ((edgePx - distanceToTop) / edgePx).coerceIn(0f, 1f)
            -(minimumStepPx + (maximumStepPx - minimumStepPx) * progress)
        }
        // The top zone is checked first, so it wins if the viewport is shorter than two edge
        // zones.
        distanceToBottom < edgePx -> {
            val progress = ((edgePx - distanceToBottom) / edgePx).coerceIn(0f, 1f)
            minimumStepPx + (maximumStepPx - minimumStepPx) * progress
        }
        else -> 0f
    }
}

@Suppress("LongParameterList")
private fun CoroutineScope.updateAutoScroll(
    listState: LazyListState,
    edgePx: Float,
    minimumStepPx: Float,
    maximumStepPx: Float,
    draggingItemUuidState: MutableState<String?>,
    dragPointerYState: MutableFloatState,
    autoScrollJobState: MutableState<Job?>,
    fallbackStepPx: Float,
    feedback: HapticFeedback,
    detailState: MutableState<ListeningPlaylistDetail?>,
    draggingItemOffsetState: MutableFloatState,
) {
    val delta = desiredAutoScrollDelta(
        listState = listState,
        edgePx = edgePx,
        minimumStepPx = minimumStepPx,
        maximumStepPx = maximumStepPx,
        draggingItemUuidState = draggingItemUuidState,
        dragPointerYState = dragPointerYState,
    )
    // Anything under half a pixel counts as no scroll, and any running job is cancelled.
    if (abs(delta) < 0.5f) {
        autoScrollJobState.value?.cancel()
        autoScrollJobState.value = null
        return
    }
    // Only one job runs at a time, because the running loop recomputes the delta on every pass.
    if (autoScrollJobState.value?.isActive == true) return
    autoScrollJobState.value = launch {
        while (draggingItemUuidState.value != null) {
            val currentDelta = desiredAutoScrollDelta(
                listState = listState,
                edgePx = edgePx,
                minimumStepPx = minimumStepPx,
                maximumStepPx = maximumStepPx,
                draggingItemUuidState = draggingItemUuidState,
                dragPointerYState = dragPointerYState,
            )
            // The loop stops when the pointer leaves the edge zone or when the list is at an end
            // and consumes almost nothing.
            if (abs(currentDelta) < 0.5f) break
            val consumed = listState.scrollBy(currentDelta)
            if (abs(consumed) < 0.5f) break
            // The content moved under a finger that did not move, so the consumed distance is
            // added to the dragged item's offset. This lets the item swap past rows that scroll
            // beneath it.
            applyDragDelta(
                listState = listState,
                fallbackStepPx = fallbackStepPx,
                feedback = feedback,
                draggingItemUuidState = draggingItemUuidState,
                detailState = detailState,
                draggingItemOffsetState = draggingItemOffsetState,
                deltaPx = consumed,
            )
            // frame gap (~60 fps)
            delay(16)
        }
    }
}

@Suppress("LongParameterList")
private fun applyDragDelta(
    listState: LazyListState,
    fallbackStepPx: Float,
    feedback: HapticFeedback,
    draggingItemUuidState: MutableState<String?>,
    detailState: MutableState<ListeningPlaylistDetail?>,
    draggingItemOffsetState: MutableFloatState,
    deltaPx: Float,
) {
    // Does nothing when no drag is active, no detail is loaded, or the dragged item is no longer
    // in the list.
    val uuid = draggingItemUuidState.value ?: return
    val detail = detailState.value ?: return
    var items = detail.items
    var currentIndex = items.indexOfFirst { it.uuid == uuid }
    if (currentIndex < 0) return
    var offset = draggingItemOffsetState.floatValue + deltaPx
    // Uses the item's measured height if it is visible, otherwise fallbackStepPx. The size is kept
    // at 1 or more so that the loops below always shrink the offset and terminate.
    val itemSize = listState.layoutInfo.visibleItemsInfo
        .firstOrNull { it.key == uuid }
        ?.size
        ?.toFloat()
        ?: fallbackStepPx
    val safeItemSize = itemSize.coerceAtLeast(1f)
    var changed = false
    // Each half-item crossing swaps the item with its neighbour and subtracts one item size. With
    // an 80 px item and an offset of 130, the first swap leaves 50 and the second leaves -30, so
    // the item moves down two places and keeps a -30 remainder. Each swap gives one haptic tick.
    while (offset > safeItemSize / 2f && currentIndex < items.lastIndex) {
        val nextIndex = currentIndex + 1
        items = reorderListeningItems(items, currentIndex, nextIndex)
        currentIndex = nextIndex
        offset -= safeItemSize
        changed = true
        feedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    }
    // Upward mirror of the loop above. At either list end the offset is left uncapped.
    while (offset < -safeItemSize / 2f && currentIndex > 0) {
        val previousIndex = currentIndex - 1
        items = reorderListeningItems(items, currentIndex, previousIndex)
        currentIndex = previousIndex
        offset += safeItemSize
        changed = true
        feedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    }
    // detailState is written only when the order changed, so plain pointer moves do not create a
    // new detail copy.
    if (changed) {
        detailState.value = detail.copy(items = items)
    }
    // The remainder left after the swaps is stored even when no swap happened, so small moves
    // accumulate.
    draggingItemOffsetState.floatValue = offset
}

@Suppress("LongParameterList")
internal fun beginDrag(
    listState: LazyListState,
    detailState: MutableState<ListeningPlaylistDetail?>,
    canDragState: MutableState<Boolean>,
    isDraggingState: MutableState<Boolean>,
    draggingItemUuidState: MutableState<String?>,
    draggedItemsState: MutableState<List<ListeningPlaylistItem>?>,
    offsetState: MutableFloatState,
    pointerYState: MutableFloatState,
    textState: MutableState<String>,
    itemUuid: String,
) {
    val detail = detailState.value ?: return
    // Refuses when dragging is disabled, when isDraggingState is set, or when an item is already
    // being dragged, so the snapshot is never overwritten mid-drag.
    if (!canDragState.value || isDraggingState.value || draggingItemUuidState.value != null) return
    // The order before any swap; cancelDrag restores it and finishDrag passes it as the first
    // list.
    draggedItemsState.value = detail.items
    draggingItemUuidState.value = itemUuid
    offsetState.floatValue = 0f
    // The pointer starts at the item's centre: an item at offset 200 with size 80 gives 240. If
    // the item is not visible, it starts at the viewport midpoint.
    pointerYState.floatValue = listState.layoutInfo.visibleItemsInfo
        .firstOrNull { it.key == itemUuid }
        ?.let { it.offset + it.size / 2f }
        ?: (listState.layoutInfo.viewportStartOffset + listState.layoutInfo.viewportEndOffset) / 2f
    textState.value = ""
}

@Suppress("LongParameterList")
internal fun CoroutineScope.dragBy(
    draggingItemUuidState: MutableState<String?>,
    pointerYState: MutableFloatState,
    listState: LazyListState,
    fallbackStepPx: Float,
    feedback: HapticFeedback,
    detailState: MutableState<ListeningPlaylistDetail?>,
    offsetState: MutableFloatState,
    edgePx: Float,
    minimumStepPx: Float,
    maximumStepPx: Float,
    autoScrollJobState: MutableState<Job?>,
    deltaPx: Float,
) {
    if (draggingItemUuidState.value == null) return
    // The pointer is tracked apart from the offset because the offset shrinks by an item size on
    // each swap, while the pointer must stay absolute for the edge test.
    pointerYState.floatValue += deltaPx
    applyDragDelta(
        listState = listState,
        fallbackStepPx = fallbackStepPx,
        feedback = feedback,
        draggingItemUuidState = draggingItemUuidState,
        detailState = detailState,
        draggingItemOffsetState = offsetState,
        deltaPx = deltaPx,
    )
    // Runs after every move, so auto-scroll starts when the pointer enters an edge zone and stops
    // once it leaves.
    updateAutoScroll(
        listState = listState,
        edgePx = edgePx,
        minimumStepPx = minimumStepPx,
        maximumStepPx = maximumStepPx,
        draggingItemUuidState = draggingItemUuidState,
        dragPointerYState = pointerYState,
        autoScrollJobState = autoScrollJobState,
        fallbackStepPx = fallbackStepPx,
        feedback = feedback,
        detailState = detailState,
        draggingItemOffsetState = offsetState,
    )
}

private fun clearDragState(
    autoScrollJobState: MutableState<Job?>,
    draggingItemUuidState: MutableState<String?>,
    offsetState: MutableFloatState,
    pointerYState: MutableFloatState,
    draggedItemsState: MutableState<List<ListeningPlaylistItem>?>,
) {
    // The job is cancelled before the uuid is nulled, and the loop's null check also ends it.
    autoScrollJobState.value?.cancel()
    autoScrollJobState.value = null
    draggingItemUuidState.value = null
    offsetState.floatValue = 0f
    pointerYState.floatValue = 0f
    draggedItemsState.value = null
}

@Suppress("LongParameterList")
internal fun finishDrag(
    draggedItemsState: MutableState<List<ListeningPlaylistItem>?>,
    detailState: MutableState<ListeningPlaylistDetail?>,
    autoScrollJobState: MutableState<Job?>,
    draggingItemUuidState: MutableState<String?>,
    offsetState: MutableFloatState,
    pointerYState: MutableFloatState,
    controller: ListeningPlaybackController,
    scope: CoroutineScope,
    isDraggingState: MutableState<Boolean>,
    pendingSaveState: MutableState<String>,
    service: ListeningService,
    session: AuthSession,
    playlistId: String,
) {
    // Both lists are read before clearDragState nulls the snapshot.
    val dragItems = draggedItemsState.value
    val originalItems = detailState.value?.items
    clearDragState(
        autoScrollJobState,
        draggingItemUuidState,
        offsetState,
        pointerYState,
        draggedItemsState,
    )
    // Nothing is persisted when no drag began, since the snapshot is null, or when the detail has
    // gone.
    if (dragItems != null && originalItems != null) {
        // Items captured when the drag began come first, the reordered items second.
        persistReorderedItems(
            controller,
            scope,
            isDraggingState,
            pendingSaveState,
            service,
            session,
            playlistId,
            detailState,
            dragItems,
            originalItems,
        )
    }
}

@Suppress("LongParameterList")
internal fun cancelDrag(
    draggedItemsState: MutableState<List<ListeningPlaylistItem>?>,
    detailState: MutableState<ListeningPlaylistDetail?>,
    autoScrollJobState: MutableState<Job?>,
    draggingItemUuidState: MutableState<String?>,
    offsetState: MutableFloatState,
    pointerYState: MutableFloatState,
) {
    // Restores the pre-drag order. A null detail stays null.
    draggedItemsState.value?.let { restoredItems ->
        detailState.value = detailState.value?.copy(items = restoredItems)
    }
    clearDragState(
        autoScrollJobState,
        draggingItemUuidState,
        offsetState,
        pointerYState,
        draggedItemsState,
    )
}

@Suppress("LongParameterList")
internal fun moveItemForAccessibility(
    feedback: HapticFeedback,
    detailState: MutableState<ListeningPlaylistDetail?>,
    canDragState: MutableState<Boolean>,
    isDraggingState: MutableState<Boolean>,
    draggingItemUuidState: MutableState<String?>,
    controller: ListeningPlaybackController,
    scope: CoroutineScope,
    pendingSaveState: MutableState<String>,
    service: ListeningService,
    session: AuthSession,
    playlistId: String,
    itemUuid: String,
    step: Int,
): Boolean {
    val detail = detailState.value ?: return false
    if (!canDragState.value || isDraggingState.value || draggingItemUuidState.value != null) return false
    val currentIndex = detail.items.indexOfFirst { it.uuid == itemUuid }
    // A negative step moves the item up: index 3 with step -1 targets index 2. A missing item
    // (index -1) or a target out of range returns false and changes nothing.
    val targetIndex = currentIndex + step
    if (currentIndex !in detail.items.indices || targetIndex !in detail.items.indices) return false
    val previousItems = detail.items
    val nextItems = reorderListeningItems(previousItems, currentIndex, targetIndex)
    // The new order is shown before the save is requested, with the old list passed alongside it.
    detailState.value = detail.copy(items = nextItems)
    feedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    persistReorderedItems(
        controller,
        scope,
        isDraggingState,
        pendingSaveState,
        service,
        session,
        playlistId,
        detailState,
        previousItems,
        nextItems,
    )
    // True means the item moved and a save was requested.
    return true
}
