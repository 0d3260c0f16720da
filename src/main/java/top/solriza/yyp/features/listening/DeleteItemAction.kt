package top.solriza.yyp.features.listening

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession

/**
 * Delete handler for one row. The item stays fixed from construction. deletingItemUuid,
 * errorMessage and detail go to removeListeningPlaylistItem as
 * holders, so it can read and write them.
 */
internal class DeleteItemAction(
    private val item: ListeningPlaylistItem,
    private val scope: CoroutineScope,
    private val deletingItemUuid: MutableState<String>,
    private val errorMessage: MutableState<String>,
    private val service: ListeningService,
    private val session: AuthSession,
    private val playlistUuid: String,
    private val playback: ListeningPlaybackController,
    private val detail: MutableState<ListeningPlaylistDetail?>,
) : () -> Unit {
    override fun invoke() {
        removeListeningPlaylistItem(
            scope = scope,
            deletingItemUuid = deletingItemUuid,
            errorMessage = errorMessage,
            service = service,
            session = session,
            playlistUuid = playlistUuid,
            controller = playback,
            detail = detail,
            item = item,
        )
    }
}
