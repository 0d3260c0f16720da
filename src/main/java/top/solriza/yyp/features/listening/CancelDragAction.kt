/*
 * Wraps cancelDrag as a no-argument callback over six drag holders captured at construction,
 * forwarding them unchanged on each call.
 */
package top.solriza.yyp.features.listening

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

internal class CancelDragAction(
    private val dragBaselineItems: MutableState<List<ListeningPlaylistItem>?>,
    private val detail: MutableState<ListeningPlaylistDetail?>,
    private val autoScrollJob: MutableState<Job?>,
    private val draggingItemUuid: MutableState<String?>,
    private val draggingItemOffsetPx: MutableFloatState,
    private val dragPointerYPx: MutableFloatState,
) : () -> Unit {
    override fun invoke() {
        // These are the same holders, in the same order, as the first six arguments
        // FinishDragAction passes to finishDrag, but with no scope, service or session.
        cancelDrag(
            dragBaselineItems,
            detail,
            autoScrollJob,
            draggingItemUuid,
            draggingItemOffsetPx,
            dragPointerYPx,
        )
    }
}
