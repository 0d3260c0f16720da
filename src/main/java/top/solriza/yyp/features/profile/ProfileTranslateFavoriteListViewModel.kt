/*
 * Manages a paged list of translate favorites for the signed-in session and exposes it to the UI
 * as a single StateFlow of ProfileTranslateFavoriteListUiState. Every public load entry point
 * first calls resetForOwnerIfNeeded, which wipes the state and cancels jobs when the session key
 * changes. loadIfNeeded and reload go through startInitialLoad for page 1, and loadMore appends
 * later pages. Three string keys track which session's data is shown, loading or loaded, so
 * repeated calls for the same session skip duplicate fetches. Deletion runs one item at a time and
 * reports failures through a callback instead of the state.
 */
package top.solriza.yyp.features.profile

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

class ProfileTranslateFavoriteListViewModel : ViewModel() {
    private val _uiState = MutableStateFlow(ProfileTranslateFavoriteListUiState())
    val uiState: StateFlow<ProfileTranslateFavoriteListUiState> = _uiState.asStateFlow()

    /**
     * Key whose first page has settled, whether it succeeded or failed, or whose session was
     * invalid; loadIfNeeded skips any key that matches it.
     */
    private var loadedKey: String? = null
    /**
     * Key whose first-page fetch is in flight; it is cleared in startInitialLoad's finally block
     * only when it still matches that load.
     */
    private var loadingKey: String? = null
    /**
     * Key of the session the current state belongs to; when it changes, the state and all jobs are
     * discarded.
     */
    private var ownerKey: String? = null
    private var loadJob: Job? = null
    private var loadMoreJob: Job? = null

    fun loadIfNeeded(
        session: AuthSession?,
        service: ProfileService,
    ) {
        // This must run before the key checks so that another account's list never survives a
        // session switch.
        resetForOwnerIfNeeded(session)
        val key = profileFavoriteSessionKey(session)
        val hasSession = isValidTranslateFavoriteSession(session)
        if (!hasSession) {
            // Marking an invalid session as loaded stops later loadIfNeeded calls from rechecking
            // it until the session changes.
            loadedKey = key
            _uiState.value = ProfileTranslateFavoriteListUiState(loading = false)
            return
        }
        if (loadedKey == key || loadingKey == key) {
            return
        }
        startInitialLoad(session, service, key)
    }

    fun reload(
        session: AuthSession?,
        service: ProfileService,
    ) {
        resetForOwnerIfNeeded(session)
        if (!isValidTranslateFavoriteSession(session)) {
            loadedKey = profileFavoriteSessionKey(session)
            _uiState.value = ProfileTranslateFavoriteListUiState(loading = false)
            return
        }
        // Clearing loadedKey forces a refetch, but startInitialLoad still returns early if a load
        // for this same key is already running.
        loadedKey = null
        startInitialLoad(session, service, profileFavoriteSessionKey(session))
    }

    fun loadMore(
        session: AuthSession?,
        service: ProfileService,
    ) {
        resetForOwnerIfNeeded(session)
        val state = _uiState.value
        // Pagination waits for the first page and stops when the server reported no next page.
        if (state.loading || state.loadingMore || !state.hasNext) {
            return
        }
        loadMoreJob?.cancel()
        loadMoreJob =
            viewModelScope.launch {
                _uiState.update { it.copy(loadingMore = true, loadMoreError = "") }
                try {
                    // The page is read inside the coroutine, so with page 2 loaded this fetches
                    // page 3 with 20 items.
                    val nextPage = _uiState.value.page + 1
                    val pageData = service.fetchTranslateFavorites(session, nextPage, 20)
                    _uiState.update { current ->
                        // Skip items already in the list so pages don't duplicate entries
                        val existing = current.items.map { it.uuid }.toSet()
                        val appended = pageData.items.filter { it.uuid !in existing }
                        current.copy(
                            items = current.items + appended,
                            page = nextPage,
                            hasNext = pageData.hasNext,
                            loadingMore = false,
                            loadMoreError = "",
                        )
                    }
                } catch (exception: CancellationException) {
                    // Cancellation is rethrown so that a reset or a new initial load does not
                    // surface as a load-more error.
                    throw exception
                } catch (exception: Exception) {
                    _uiState.update {
                        it.copy(
                            loadingMore = false,
                            loadMoreError =
                                translateFavoriteErrorMessage(
                                    exception = exception,
                                    nativeFallback = AppStrings.get(R.string.shell_7faecb889128),
                                    defaultFallback = AppStrings.get(R.string.shell_a0d4eda5983c),
                                ),
                        )
                    }
                }
            }
    }

    fun deleteFavorite(
        session: AuthSession?,
        uuid: String,
        service: ProfileService,
        onError: (String) -> Unit,
    ) {
        if (!isValidTranslateFavoriteSession(session)) {
            onError(AppStrings.get(R.string.shell_4586fe92b69c))
            return
        }
        // Only one deletion runs at a time; a second request while one is pending is dropped
        // without calling onError.
        if (_uiState.value.deletingUuid.isNotBlank()) {
            return
        }
        _uiState.update { it.copy(deletingUuid = uuid) }
        viewModelScope.launch {
            try {
                service.deleteTranslateFavorite(session, uuid)
                // The item leaves the local list only after the server call returns without an
                // exception.
                _uiState.update { current ->
                    current.copy(items = current.items.filterNot { it.uuid == uuid })
                }
            } catch (exception: CancellationException) {
                throw exception
            } catch (exception: Exception) {
                onError(
                    translateFavoriteErrorMessage(
                        exception = exception,
                        nativeFallback = AppStrings.get(R.string.shell_c2b7198287cf),
                        defaultFallback = AppStrings.get(R.string.shell_542a2b6b86f5),
                    ),
                )
            } finally {
                // The finally block clears the pending marker on success, failure and cancellation
                // alike, which unblocks the next delete.
                _uiState.update { it.copy(deletingUuid = "") }
            }
        }
    }

    private fun startInitialLoad(
        session: AuthSession?,
        service: ProfileService,
        key: String,
    ) {
        if (loadingKey == key) {
            return
        }
        // Cancelling both jobs keeps a stale fetch or append from writing over the fresh page-1
        // state.
        loadJob?.cancel()
        loadMoreJob?.cancel()
        loadingKey = key
        loadJob =
            viewModelScope.launch {
                try {
                    _uiState.update { it.copy(loading = true, loadingMore = false, errorText = "", loadMoreError = "") }
                    try {
                        val pageData = service.fetchTranslateFavorites(session, page = 1, pageSize = 20)
                        _uiState.update {
                            it.copy(
                                items = pageData.items,
                                page = 1,
                                hasNext = pageData.hasNext,
                                loading = false,
                                errorText = "",
                                loadMoreError = "",
                            )
                        }
                        // The fetched page replaces the whole list, so pages appended earlier are
                        // dropped.
                        loadedKey = key
                    } catch (exception: CancellationException) {
                        throw exception
                    } catch (exception: Exception) {
                        // A failure still counts as loaded, so loadIfNeeded will not retry the
                        // same key; only reload or a session change fetches again.
                        loadedKey = key
                        _uiState.update {
                            it.copy(
                                items = emptyList(),
                                loading = false,
                                errorText =
                                    translateFavoriteErrorMessage(
                                        exception = exception,
                                        nativeFallback = AppStrings.get(R.string.shell_e7599c6a6472),
                                        defaultFallback = AppStrings.get(R.string.shell_a0d4eda5983c),
                                    ),
                            )
                        }
                    }
                } finally {
                    // When a newer load has taken loadingKey, this finally block leaves that key
                    // and its loading flag untouched.
                    if (loadingKey == key) {
                        loadingKey = null
                        _uiState.update { it.copy(loading = false) }
                    }
                }
            }
    }

    private fun resetForOwnerIfNeeded(session: AuthSession?) {
        val nextOwnerKey = profileFavoriteSessionKey(session)
        // The same key returns early, so calls for an unchanged session keep their list and
        // running jobs.
        if (ownerKey == nextOwnerKey) return
        loadJob?.cancel()
        loadMoreJob?.cancel()
        ownerKey = nextOwnerKey
        loadedKey = null
        loadingKey = null
        // The whole state is replaced rather than copied, so the new owner starts with an empty
        // list.
        _uiState.value = ProfileTranslateFavoriteListUiState()
    }

    fun clearTransientErrors() {
        // Only the error texts are cleared; the list, paging and loading flags stay as they are.
        _uiState.update { it.copy(errorText = "", loadMoreError = "") }
    }
}
