/*
 * Wraps the top-level reloadEntries call as a no-argument function object. It holds all twelve
 * state holders and dependencies a reload is given, including the loading, loading-more and saving
 * flags, the entries, the selection, the page counter and hasNext, and passes them by name on each
 * invoke. Because the holders rather than their values are captured, each invocation sees the
 * current state, not the state present when the object was built.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession

internal class ReloadEntriesReference(
    private val scope: CoroutineScope,
    private val isLoading: MutableState<Boolean>,
    private val isSaving: MutableState<Boolean>,
    private val entries: MutableState<List<VocabularyEntry>>,
    private val selectedIds: MutableState<Set<String>>,
    private val page: MutableIntState,
    private val hasNext: MutableState<Boolean>,
    private val service: VocabularyService,
    private val session: AuthSession,
    private val source: VocabularyCategory,
    private val isLoadingMore: MutableState<Boolean>,
    private val errorMessage: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        reloadEntries(
            scope = scope,
            isLoading = isLoading,
            isSaving = isSaving,
            entries = entries,
            selectedIds = selectedIds,
            page = page,
            hasNext = hasNext,
            service = service,
            session = session,
            source = source,
            isLoadingMore = isLoadingMore,
            errorMessage = errorMessage,
        )
    }
}
