/*
 * Keeps a paged list of saved text-to-Jyutping entries for the current session and exposes it as a
 * read-only StateFlow. Each loading call first runs resetForOwnerIfNeeded, which wipes state and
 * cancels jobs when the session key changes. startInitialLoad then fetches page 1, and loadMore
 * appends later pages. loadedKey and loadingKey record which session key has finished or is in
 * flight, so repeated calls don't refetch. deleteSaved allows one deletion at a time, tracked
 * through deletingUuid.
 */
package top.solriza.yyp.features.texttojyutping

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings

class TextToJyutpingSavedListViewModel : ViewModel() {
    private val _uiState = MutableStateFlow(TextToJyutpingSavedListUiState())
    val uiState: StateFlow<TextToJyutpingSavedListUiState> = _uiState.asStateFlow()

    private var loadJob: Job? = null
    private var loadMoreJob: Job? = null
    private var ownerKey: String? = null
    private var loadedKey: String? = null
    private var loadingKey: String? = null

    fun loadIfNeeded(session: AuthSession?, service: TextToJyutpingService) {
        resetForOwnerIfNeeded(session)
        val key = textToJyutpingSessionKey(session)
        // A failed load also sets loadedKey, so after an error this returns early too, and reload
        // is the way to retry.
        if (loadedKey == key || loadingKey == key) return
        startInitialLoad(session, service, key)
    }

    fun reload(session: AuthSession?, service: TextToJyutpingService) {
        resetForOwnerIfNeeded(session)
        // Clearing loadedKey forces a fetch, but startInitialLoad still skips it if a load for
        // this same key is already running.
        loadedKey = null
        startInitialLoad(session, service, textToJyutpingSessionKey(session))
    }

    fun loadMore(session: AuthSession?, service: TextToJyutpingService, onError: (String) -> Unit) {
        resetForOwnerIfNeeded(session)
        val snapshot = _uiState.value
        // No page fetch runs during the initial load, during another page fetch, or after the last
        // result reported no next page.
        if (snapshot.loading || snapshot.loadingMore || !snapshot.hasNext) return
        loadMoreJob?.cancel()
        loadMoreJob = viewModelScope.launch {
            _uiState.update { it.copy(loadingMore = true) }
            try {
                // The page is read inside the coroutine from current state. For example, after
                // page 1 has loaded, this requests page 2 with PAGE_SIZE 20.
                val nextPage = _uiState.value.page + 1
                val result = service.fetchSavedList(session, nextPage, PAGE_SIZE)
                _uiState.update { state ->
                    // Skip items that are already in the list
                    val known = state.items.map { it.uuid }.toSet()
                    // The page counter advances even when every fetched item was a duplicate, so
                    // the next call asks for the page after it.
                    state.copy(
                        items = state.items + result.items.filterNot { it.uuid in known },
                        page = nextPage,
                        hasNext = result.hasNext,
                        loadingMore = false
                    )
                }
            } catch (error: CancellationException) {
                // Cancellation from a session reset or a new initial load is rethrown so it is not
                // reported through onError.
                throw error
            } catch (error: Exception) {
                _uiState.update { it.copy(loadingMore = false) }
                onError(error.message ?: AppStrings.get(R.string.learning_crat_article_list_view_model_ce4ec46a))
            }
        }
    }

    fun deleteSaved(
        session: AuthSession?,
        uuid: String,
        service: TextToJyutpingService,
        onError: (String) -> Unit
    ) {
        // A non-blank deletingUuid means a delete is in progress, and a second call is dropped,
        // not queued.
        if (_uiState.value.deletingUuid.isNotBlank()) return
        _uiState.update { it.copy(deletingUuid = uuid) }
        viewModelScope.launch {
            try {
                service.deleteSaved(session, uuid)
                _uiState.update { state ->
                    state.copy(items = state.items.filterNot { it.uuid == uuid })
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                onError(error.message ?: AppStrings.get(R.string.learning_vocabulary_list_screen_a9591eb7))
            } finally {
                // Runs on success, failure and cancellation alike, so a failed delete never blocks
                // later ones.
                _uiState.update { it.copy(deletingUuid = "") }
            }
        }
    }

    private fun startInitialLoad(session: AuthSession?, service: TextToJyutpingService, key: String) {
        // A second start for the same key while one is running is ignored, which keeps the running
        // job and its loadingKey intact.
        if (loadingKey == key) return
        loadJob?.cancel()
        loadMoreJob?.cancel()
        loadingKey = key
        loadJob = viewModelScope.launch {
            _uiState.update { it.copy(loading = true, loadingMore = false, errorText = "") }
            try {
                val result = service.fetchSavedList(session, 1, PAGE_SIZE)
                _uiState.update {
                    it.copy(
                        items = result.items,
                        page = 1,
                        hasNext = result.hasNext,
                        loading = false,
                        errorText = ""
                    )
                }
                loadedKey = key
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                // Marking the failed key as loaded stops loadIfNeeded from refetching it on every
                // call. errorLocaleRevision records the locale revision that errorText was
                // produced under.
                loadedKey = key
                _uiState.update {
                    it.copy(
                        items = emptyList(),
                        hasNext = false,
                        loading = false,
                        errorText = error.message ?: AppStrings.get(R.string.learning_text_to_jyutping_saved_list_view_model_e439927d),
                        errorLocaleRevision = AppStrings.localeRevision
                    )
                }
            } finally {
                // Only clear the loading flag if no newer load has taken over
                if (loadingKey == key) {
                    loadingKey = null
                    _uiState.update { it.copy(loading = false) }
                }
            }
        }
    }

    private fun resetForOwnerIfNeeded(session: AuthSession?) {
        val nextKey = textToJyutpingSessionKey(session)
        // The first call always passes this check because ownerKey starts as null, so it resets to
        // a fresh state.
        if (ownerKey == nextKey) return
        loadJob?.cancel()
        loadMoreJob?.cancel()
        ownerKey = nextKey
        loadedKey = null
        loadingKey = null
        // The whole state is replaced with defaults so the previous session's items and flags do
        // not remain visible.
        _uiState.value = TextToJyutpingSavedListUiState()
    }

    private companion object {
        /**
         * Used for both the first page and every later page.
         */
        private const val PAGE_SIZE = 20
    }
}
