/*
 * Wraps the top-level loadNextPage call as a no-argument function object that the caller can pass
 * around and trigger later. It keeps the caller's own MutableState and MutableIntState holders and
 * passes each one by name on every invoke. Because the holders themselves are shared, anything
 * loadNextPage writes to page, hasNext, entries or the flags shows up in the caller's state.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession

internal class LoadNextPageReference(
    private val scope: CoroutineScope,
    private val hasNext: MutableState<Boolean>,
    private val isLoading: MutableState<Boolean>,
    private val isLoadingMore: MutableState<Boolean>,
    private val isSaving: MutableState<Boolean>,
    private val page: MutableIntState,
    private val service: VocabularyService,
    private val session: AuthSession,
    private val source: VocabularyCategory,
    private val errorMessage: MutableState<String>,
    private val entries: MutableState<List<VocabularyEntry>>,
) : () -> Unit {
    override fun invoke() {
        loadNextPage(
            scope = scope,
            hasNext = hasNext,
            isLoading = isLoading,
            isLoadingMore = isLoadingMore,
            isSaving = isSaving,
            page = page,
            service = service,
            session = session,
            source = source,
            errorMessage = errorMessage,
            entries = entries,
        )
    }
}
