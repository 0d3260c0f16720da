/*
 * Returns a no-argument callback that runs saveEntries with all the state holders it needs: the
 * entries, the saving flag, the error text, the added count, and the dialog title and message.
 * Because these are MutableState objects, saveEntries can write results that the UI observes. The
 * service and session stay fixed once the callback is built.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession

internal fun saveEntriesAction(
    scope: CoroutineScope,
    entries: MutableState<List<VocabularyPendingEntry>>,
    isSaving: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    service: VocabularyService,
    session: AuthSession?,
    addedCount: MutableState<Int>,
    dialogTitle: MutableState<String>,
    dialogMessage: MutableState<String>
): () -> Unit {
    return {
        saveEntries(
            scope = scope,
            entries = entries,
            isSaving = isSaving,
            errorMessage = errorMessage,
            service = service,
            session = session,
            addedCount = addedCount,
            dialogTitle = dialogTitle,
            dialogMessage = dialogMessage
        )
    }
}
