/*
 * Runs a search with the exception dialog turned off, then shows any non-null message it returns
 * in the caller's dialog state under a fixed localized title.
 */
package top.solriza.yyp.features.song

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings

private suspend fun CoroutineScope.runSearchWithResultDialog(
    model: SongSearchListViewModel,
    session: AuthSession,
    service: SongService,
    dialogTitle: MutableState<String>,
    dialogMessage: MutableState<String?>,
) {
    val result = model.performSearch(
        session = session,
        service = service,
        showDialogOnException = false,
    )
    // A null result leaves both dialog states as they were.
    if (result != null) {
        dialogTitle.value = AppStrings.get(R.string.media_f6b7a41e5600)
        dialogMessage.value = result
    }
}
