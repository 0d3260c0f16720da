/*
 * Holds a paged list of export records for the current session and exposes it as a read-only
 * StateFlow. Every public call first compares the session key with the stored owner. On a change
 * it cancels running jobs and clears the state. An initial load fetches page 1 and replaces the
 * list, while loadMore appends the next page. The loadedKey and loadingKey fields stop a key that
 * is already loaded or in flight from being fetched again, and each new fetch cancels the previous
 * one of its kind.
 */
package top.solriza.yyp.features.texttojyutping

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings

class TextToJyutpingExportRecordListViewModel : ViewModel() {
    private val _uiState = MutableStateFlow(TextToJyutpingExportRecordListUiState())
    val uiState: StateFlow<TextToJyutpingExportRecordListUiState> = _uiState.asStateFlow()
    /**
     * Session key the current state belongs to; any other key triggers a full reset in
     * resetForOwnerIfNeeded.
     */
    private var ownerKey: String? = null
    /**
     * Set after page 1 either succeeds or fails, so a failed load is retried only by reload, not
     * by loadIfNeeded.
     */
    private var loadedKey: String? = null
    private var loadingKey: String? = null
    private var loadJob: Job? = null
    private var loadMoreJob: Job? = null

    fun loadIfNeeded(session: AuthSession?, service: TextToJyutpingService) {
        resetForOwnerIfNeeded(session)
        val key = textToJyutpingSessionKey(session)
        // Does nothing when this key already finished loading, even with an error, or is still
        // loading.
        if (key != loadedKey && key != loadingKey) startInitialLoad(session, service, key)
    }

    fun reload(session: AuthSession?, service: TextToJyutpingService) {
        resetForOwnerIfNeeded(session)
        loadedKey = null
        // startInitialLoad still returns early if this same key is loading, so repeated reloads
        // don't stack requests.
        startInitialLoad(session, service, textToJyutpingSessionKey(session))
    }

    fun loadMore(
        session: AuthSession?,
        service: TextToJyutpingService,
        onError: (String) -> Unit
    ) {
        resetForOwnerIfNeeded(session)
        val current = _uiState.value
        // No paging during the first load, while another page is loading, or after the last page.
        if (current.loading || current.loadingMore || !current.hasNext) return
        loadMoreJob?.cancel()
        loadMoreJob = viewModelScope.launch {
            _uiState.update { it.copy(loadingMore = true) }
            try {
                // Page only advances on success: after the initial load page is 1, so this asks
                // for 2, and a failed page 2 is asked for again next time.
                val nextPage = _uiState.value.page + 1
                val result = service.fetchExportRecords(
                    session = session,
                    page = nextPage,
                    pageSize = 20
                )
                _uiState.update { state ->
                    // Skip records already present in the list
                    val existing = state.records.map { it.uuid }.toSet()
                    state.copy(
                        records = state.records + result.items.filterNot { it.uuid in existing },
                        page = nextPage,
                        hasNext = result.hasNext,
                        loadingMore = false
                    )
                }
            } catch (error: CancellationException) {
                // Rethrown so a cancelled job ends quietly, without calling onError.
                throw error
            } catch (error: Exception) {
                _uiState.update { it.copy(loadingMore = false) }
                // On failure the list and page stay as they were, and the message goes to the
                // caller instead of errorText.
                onError(error.message ?: AppStrings.get(R.string.learning_crat_article_list_view_model_ce4ec46a))
            }
        }
    }

    private fun startInitialLoad(
        session: AuthSession?,
        service: TextToJyutpingService,
        requestKey: String
    ) {
        if (loadingKey == requestKey) return
        loadJob?.cancel()
        loadMoreJob?.cancel()
        loadingKey = requestKey
        loadJob = viewModelScope.launch {
            // loadingMore is cleared here because the loadMore job cancelled above won't clear it
            // itself.
            _uiState.update { it.copy(loading = true, loadingMore = false, errorText = "") }
            try {
                val result = service.fetchExportRecords(
                    session = session,
                    page = 1,
                    pageSize = 20
                )
                _uiState.update {
                    it.copy(
                        records = result.items,
                        page = 1,
                        hasNext = result.hasNext,
                        loading = false,
                        errorText = ""
                    )
                }
                loadedKey = requestKey
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                // Marked loaded even on failure so loadIfNeeded doesn't refetch in a loop; the
                // list is emptied and errorText set.
                loadedKey = requestKey
                _uiState.update {
                    it.copy(
                        records = emptyList(),
                        loading = false,
                        errorText = error.message ?: AppStrings.get(R.string.learning_text_to_jyutping_saved_list_view_model_c5d26f72),
                        errorLocaleRevision = AppStrings.localeRevision
                    )
                }
            } finally {
                // A newer load for a different key has already replaced loadingKey, and a reset
                // sets it to null, so only the job that still owns the key clears it.
                if (loadingKey == requestKey) {
                    loadingKey = null
                    _uiState.update { it.copy(loading = false) }
                }
            }
        }
    }

    private fun resetForOwnerIfNeeded(session: AuthSession?) {
        val nextOwnerKey = textToJyutpingSessionKey(session)
        if (ownerKey == nextOwnerKey) return
        loadJob?.cancel()
        loadMoreJob?.cancel()
        ownerKey = nextOwnerKey
        loadedKey = null
        loadingKey = null
        // Replaces the whole state so the previous owner's records are never shown with the new
        // session.
        _uiState.value = TextToJyutpingExportRecordListUiState()
    }
}
