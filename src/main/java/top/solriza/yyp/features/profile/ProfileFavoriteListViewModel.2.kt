/*
 * Keeps a paged list of favorites for one favorite category, fetched from a ProfileService and
 * exposed as a StateFlow of ProfileFavoriteListUiState. Every public entry point except
 * clearTransientErrors and deleteFavorite first calls resetForOwnerIfNeeded. That call wipes the
 * state and cancels jobs whenever the session key or category changes. String keys built from the
 * session, the category and the content-category slug then decide whether page 1 must be fetched.
 * startInitialLoad fetches page 1 and may restart itself with no slug, loadMore appends later
 * pages, and deleteFavorite removes one item at a time.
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

class ProfileFavoriteListViewModel : ViewModel() {
    private val _uiState = MutableStateFlow(ProfileFavoriteListUiState())
    val uiState: StateFlow<ProfileFavoriteListUiState> = _uiState.asStateFlow()

    /**
     * The session key and category routeValue joined by ":". Any change to this value makes
     * resetForOwnerIfNeeded discard all state.
     */
    private var ownerKey: String? = null
    /**
     * The key whose page-1 load has finished, whether it succeeded or failed. loadingKey holds the
     * key currently being fetched, and the two together stop duplicate loads.
     */
    private var loadedKey: String? = null
    private var loadingKey: String? = null
    private var loadJob: Job? = null
    private var loadMoreJob: Job? = null

    /**
     * Empties both error strings but leaves items, paging and loading flags as they are.
     */
    fun clearTransientErrors() {
        _uiState.update {
            it.copy(
                loadError = "",
                transientError = "",
            )
        }
    }

    fun loadIfNeeded(
        session: AuthSession?,
        category: ProfileFavoriteCategory,
        service: ProfileService,
        contentCategorySlug: String? = null,
    ) {
        resetForOwnerIfNeeded(session, category)
        // A null slug keeps the current selection. A slug that is blank after trimming selects "",
        // which means the unfiltered list.
        contentCategorySlug?.trim()?.let { selectedSlug ->
            _uiState.update { it.copy(selectedContentCategory = selectedSlug) }
        }
        val key = listKey(session, category, _uiState.value.selectedContentCategory)
        // A key whose load failed also counts as loaded, so this path never retries it. reload is
        // the way to retry.
        if (loadedKey != key && loadingKey != key) {
            startInitialLoad(session, category, service, key)
        }
    }

    fun reload(
        session: AuthSession?,
        category: ProfileFavoriteCategory,
        service: ProfileService,
    ) {
        resetForOwnerIfNeeded(session, category)
        // startInitialLoad still returns early when this key is already in flight, so a reload
        // during the same load does nothing.
        loadedKey = null
        startInitialLoad(session, category, service, listKey(session, category, _uiState.value.selectedContentCategory))
    }

    fun selectContentCategory(
        session: AuthSession?,
        category: ProfileFavoriteCategory,
        contentCategorySlug: String,
        service: ProfileService,
    ) {
        val selectedSlug = contentCategorySlug.trim()
        resetForOwnerIfNeeded(session, category)
        // Compared after trimming, so " x" while "x" is selected triggers no reload.
        if (_uiState.value.selectedContentCategory == selectedSlug) return
        _uiState.update {
            it.copy(
                selectedContentCategory = selectedSlug,
            )
        }
        loadedKey = null
        startInitialLoad(session, category, service, listKey(session, category, selectedSlug))
    }

    fun loadMore(
        session: AuthSession?,
        category: ProfileFavoriteCategory,
        service: ProfileService,
    ) {
        resetForOwnerIfNeeded(session, category)
        val current = _uiState.value
        // Paging runs only when page 1 is not loading, no append is running and the last response
        // reported more pages.
        if (current.loading || current.loadingMore || !current.hasNext) return
        loadMoreJob?.cancel()
        loadMoreJob = viewModelScope.launch {
            _uiState.update {
                it.copy(
                    loadingMore = true,
                    transientError = "",
                )
            }
            val state = _uiState.value
            // The page is read after loadingMore is set. For example, with page 2 shown, this
            // requests page 3.
            val nextPage = state.page + 1
            try {
                val result = service.fetchFavorites(
                    session = session,
                    category = category,
                    contentCategorySlug = state.selectedContentCategory,
                    page = nextPage,
                    pageSize = ProfileFavoritePageSize,
                )
                // Merges into the state as it is after the request, not the earlier snapshot, so
                // deletions made during the fetch are kept.
                _uiState.update { stateAfterRequest ->
                    // Skip items already present so page overlaps don't produce duplicates.
                    val existingKeys = stateAfterRequest.items.map { it.stableKey }.toSet()
                    stateAfterRequest.copy(
                        items = stateAfterRequest.items + result.items.filterNot { it.stableKey in existingKeys },
                        page = nextPage,
                        hasNext = result.hasNext,
                        loadingMore = false,
                        transientError = "",
                    )
                }
            } catch (error: CancellationException) {
                // Rethrown so the coroutine ends as cancelled instead of showing an error. kotlinx
                // cancellation uses this JVM exception type.
                throw error
            } catch (error: Exception) {
                _uiState.update {
                    it.copy(
                        loadingMore = false,
                        transientError = error.message ?: AppStrings.get(R.string.shell_ce4ec46ab714),
                    )
                }
            }
        }
    }

    fun deleteFavorite(
        session: AuthSession?,
        favoriteId: Int,
        service: ProfileService,
        onError: (String) -> Unit,
    ) {
        // A deletingId of 0 means no delete is running, so only one delete is in flight at a time.
        if (_uiState.value.deletingId != 0) return
        _uiState.update { it.copy(deletingId = favoriteId) }
        viewModelScope.launch {
            try {
                service.deleteFavorite(session, favoriteId)
                _uiState.update { state ->
                    state.copy(items = state.items.filterNot { it.favoriteId == favoriteId })
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                // Delete failures go to the caller's callback, not into uiState.
                onError(error.message ?: AppStrings.get(R.string.shell_a9591eb7eb42))
            } finally {
                // Runs on success, failure and cancellation, so the in-progress marker is always
                // cleared.
                _uiState.update { it.copy(deletingId = 0) }
            }
        }
    }

    private fun startInitialLoad(
        session: AuthSession?,
        category: ProfileFavoriteCategory,
        service: ProfileService,
        key: String,
    ) {
        // A load for the same key that is already running is left alone rather than restarted.
        if (loadingKey == key) return
        loadJob?.cancel()
        loadMoreJob?.cancel()
        // Set before launching, so calls arriving before the coroutine runs see the key as in
        // flight.
        loadingKey = key
        loadJob = viewModelScope.launch {
            _uiState.update {
                it.copy(
                    loading = true,
                    loadingMore = false,
                    loadError = "",
                    transientError = "",
                )
            }
            try {
                // The slug is read when the coroutine runs, not when the load was requested.
                val requestedCategory = _uiState.value.selectedContentCategory
                try {
                    val result = service.fetchFavorites(
                        session = session,
                        category = category,
                        contentCategorySlug = requestedCategory,
                        page = 1,
                        pageSize = ProfileFavoritePageSize,
                    )
                    if (category == ProfileFavoriteCategory.AudioContent && requestedCategory.isNotBlank()) {
                        // The requested content category no longer exists; fall back to the unfiltered list.
                        if (result.categories.none { it.slug == requestedCategory }) {
                            _uiState.update { it.copy(selectedContentCategory = "") }
                            // The nested call cancels loadJob, which is this coroutine, and sets a
                            // new loadingKey. The return then exits, and this job's finally skips
                            // its cleanup because the keys no longer match.
                            loadingKey = null
                            startInitialLoad(session, category, service, listKey(session, category, ""))
                            return@launch
                        }
                    }
                    _uiState.update {
                        it.copy(
                            items = result.items,
                            categories = result.categories,
                            page = 1,
                            hasNext = result.hasNext,
                            loading = false,
                            loadError = "",
                            transientError = "",
                        )
                    }
                    // Marked loaded only after the new items and paging are written.
                    loadedKey = key
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    // A failure is recorded as loaded so loadIfNeeded does not loop on it. The
                    // list is emptied and loadError is set.
                    loadedKey = key
                    _uiState.update {
                        it.copy(
                            items = emptyList(),
                            loading = false,
                            loadError = error.message ?: AppStrings.get(R.string.shell_e439927d5338),
                        )
                    }
                }
            } finally {
                // Only a job whose key is still current clears the flag. A superseded job leaves
                // loading to the newer job.
                if (loadingKey == key) {
                    loadingKey = null
                    _uiState.update { it.copy(loading = false) }
                }
            }
        }
    }

    /**
     * Runs at the start of most entry points, so work for a previous session or category never
     * writes into the new state.
     */
    private fun resetForOwnerIfNeeded(session: AuthSession?, category: ProfileFavoriteCategory) {
        val nextOwnerKey = profileFavoriteSessionKey(session) + ":" + category.routeValue
        if (ownerKey == nextOwnerKey) return
        loadJob?.cancel()
        loadMoreJob?.cancel()
        ownerKey = nextOwnerKey
        loadedKey = null
        loadingKey = null
        // Replacing the whole state also drops the selected content category.
        _uiState.value = ProfileFavoriteListUiState()
    }

    private fun listKey(
        session: AuthSession?,
        category: ProfileFavoriteCategory,
        contentCategorySlug: String,
    ): String {
        // Produces keys of the form "<session key>:<routeValue>:<slug>". The slug is trimmed so "a
        // " and "a" share a key, and "" stands for the unfiltered list.
        return profileFavoriteSessionKey(session) + ":" + category.routeValue + ":" + contentCategorySlug.trim()
    }
}
