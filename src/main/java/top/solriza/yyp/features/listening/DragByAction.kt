/*
 * Adapts dragBy to a (Float) -> Unit callback: each setting and state holder is fixed at
 * construction, and only deltaPx changes from call to call.
 */
package top.solriza.yyp.features.listening

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * The three autoScroll values and fallbackQueueItemStepPx are plain Floats copied in once, so
 * later changes where the action was created do not reach an existing instance.
 */
internal class DragByAction(
    private val draggingItemUuid: MutableState<String?>,
    private val dragPointerYPx: MutableFloatState,
    private val listState: LazyListState,
    private val fallbackQueueItemStepPx: Float,
    private val hapticFeedback: HapticFeedback,
    private val detail: MutableState<ListeningPlaylistDetail?>,
    private val draggingItemOffsetPx: MutableFloatState,
    private val scope: CoroutineScope,
    private val autoScrollEdgePx: Float,
    private val autoScrollMinimumStepPx: Float,
    private val autoScrollMaximumStepPx: Float,
    private val autoScrollJob: MutableState<Job?>,
) : (Float) -> Unit {
    override fun invoke(deltaPx: Float) {
        // The scope is the receiver of dragBy rather than an argument, and deltaPx goes last.
        scope.dragBy(
            draggingItemUuid,
            dragPointerYPx,
            listState,
            fallbackQueueItemStepPx,
            hapticFeedback,
            detail,
            draggingItemOffsetPx,
            autoScrollEdgePx,
            autoScrollMinimumStepPx,
            autoScrollMaximumStepPx,
            autoScrollJob,
            deltaPx,
        )
    }
}
