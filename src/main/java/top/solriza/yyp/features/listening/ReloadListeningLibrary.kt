/*
 * Bundles the scope, state holders, service and session that reload needs into a no-argument
 * callback.
 */
package top.solriza.yyp.features.listening

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession

internal class ReloadListeningLibrary(
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val errorMessage: MutableState<String>,
    private val service: ListeningService,
    private val session: AuthSession,
    private val playlists: MutableState<List<ListeningPlaylist>>,
) : () -> Unit {
    /**
     * Each call forwards the same stored values by name, so repeated reloads share one scope and
     * one set of state holders.
     */
    override fun invoke() {
        reload(
            scope = scope,
            loading = loading,
            errorMessage = errorMessage,
            service = service,
            session = session,
            playlists = playlists,
        )
    }
}
