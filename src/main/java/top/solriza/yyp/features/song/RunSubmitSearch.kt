/*
 * Runs a search for the given session and service, letting performSearch show its own dialog on
 * exceptions, and ignores the result.
 */
package top.solriza.yyp.features.song

import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession

private suspend fun CoroutineScope.runSubmitSearch(
    model: SongSearchListViewModel,
    session: AuthSession,
    service: SongService,
) {
    model.performSearch(
        session = session,
        service = service,
        showDialogOnException = true,
    )
}
