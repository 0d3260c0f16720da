/*
 * Binds one playlist row to beginDrag as a no-argument callback: the row's item and the shared
 * state holders are fixed at construction, and each invocation forwards them unchanged.
 */
package top.solriza.yyp.features.listening

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

/**
 * The holders are passed as MutableState so beginDrag can both read and overwrite them; only the
 * item's uuid, not the item itself, reaches beginDrag.
 */
internal class BeginDragAction(
    private val item: ListeningPlaylistItem,
    private val listState: LazyListState,
    private val detail: MutableState<ListeningPlaylistDetail?>,
    private val reordering: MutableState<Boolean>,
    private val reorderingInProgress: MutableState<Boolean>,
    private val draggingItemUuid: MutableState<String?>,
    private val dragBaselineItems: MutableState<List<ListeningPlaylistItem>?>,
    private val draggingItemOffsetPx: MutableFloatState,
    private val dragPointerYPx: MutableFloatState,
    private val errorMessage: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        beginDrag(
            listState,
            detail,
            reordering,
            reorderingInProgress,
            draggingItemUuid,
            dragBaselineItems,
            draggingItemOffsetPx,
            dragPointerYPx,
            errorMessage,
            item.uuid,
        )
    }
}
