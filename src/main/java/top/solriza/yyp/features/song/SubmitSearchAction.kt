/*
 * Captures the list view model, coroutine scope, dialog states, session and service once, so
 * invoking this no-argument function object passes them all to submitSearch.
 */
package top.solriza.yyp.features.song

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession

internal class SubmitSearchAction(
    private val listViewModel: SongSearchListViewModel,
    private val coroutineScope: CoroutineScope,
    private val dialogTitle: MutableState<String>,
    private val dialogMessage: MutableState<String?>,
    private val session: AuthSession,
    private val service: SongService,
) : () -> Unit {
    override fun invoke() {
        // The arguments are positional, so their order must match submitSearch's parameter order.
        submitSearch(
            listViewModel,
            coroutineScope,
            dialogTitle,
            dialogMessage,
            session,
            service,
        )
    }
}
