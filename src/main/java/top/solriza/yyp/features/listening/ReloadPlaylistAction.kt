/*
 * Wraps reload as a no-argument callback, capturing the scope, the loading, errorMessage and
 * detail holders, and the service, session and playlistUuid that are passed to reload.
 */
package top.solriza.yyp.features.listening

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession

internal class ReloadPlaylistAction(
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val errorMessage: MutableState<String>,
    private val service: ListeningService,
    private val session: AuthSession,
    private val playlistUuid: String,
    private val detail: MutableState<ListeningPlaylistDetail?>,
) : () -> Unit {
    override fun invoke() {
        // Named arguments tie each value to its parameter regardless of reload's parameter order.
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
}
