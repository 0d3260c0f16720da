/*
 * Adapts finishDrag to a no-argument callback, capturing at construction the drag holders, the
 * playback controller, a coroutine scope, and the service, session and playlistUuid values passed
 * along.
 */
package top.solriza.yyp.features.listening

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import top.solriza.yyp.core.auth.AuthSession

/**
 * The first six parameters match CancelDragAction's in type and order; the rest are what
 * finishDrag gets beyond cancelDrag, including reorderingInProgress and errorMessage holders it
 * can write.
 */
internal class FinishDragAction(
    private val dragBaselineItems: MutableState<List<ListeningPlaylistItem>?>,
    private val detail: MutableState<ListeningPlaylistDetail?>,
    private val autoScrollJob: MutableState<Job?>,
    private val draggingItemUuid: MutableState<String?>,
    private val draggingItemOffsetPx: MutableFloatState,
    private val dragPointerYPx: MutableFloatState,
    private val playback: ListeningPlaybackController,
    private val scope: CoroutineScope,
    private val reorderingInProgress: MutableState<Boolean>,
    private val errorMessage: MutableState<String>,
    private val service: ListeningService,
    private val session: AuthSession,
    private val playlistUuid: String,
) : () -> Unit {
    override fun invoke() {
        // The arguments are positional, so their order must track finishDrag's parameter list.
        finishDrag(
            dragBaselineItems,
            detail,
            autoScrollJob,
            draggingItemUuid,
            draggingItemOffsetPx,
            dragPointerYPx,
            playback,
            scope,
            reorderingInProgress,
            errorMessage,
            service,
            session,
            playlistUuid,
        )
    }
}
