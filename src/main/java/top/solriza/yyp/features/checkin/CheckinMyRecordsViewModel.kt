/*
 * Loads the signed-in user's check-in records page by page and publishes them through one
 * StateFlow. Every public call first runs resetForOwnerIfNeeded, which wipes state and cancels
 * jobs when the session key changes. loadIfNeeded and reload fetch page 1 through
 * startInitialLoad, while loadMore appends the next page. Three keys coordinate this: ownerKey
 * says whose data is held, loadingKey marks an initial load in flight, and loadedKey marks one
 * already finished.
 */
package top.solriza.yyp.features.checkin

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
import top.solriza.yyp.core.network.apiUserVisibleErrorMessage

internal class CheckinMyRecordsViewModel : ViewModel() {
    private val _uiState = MutableStateFlow(CheckinMyRecordsUiState())
    val uiState: StateFlow<CheckinMyRecordsUiState> = _uiState.asStateFlow()

    /**
     * Session key whose records the state holds; a different key triggers a full reset.
     */
    private var ownerKey: String? = null
    /**
     * Key whose first page has completed, successfully or not, or that was found signed out;
     * loadIfNeeded skips it until reload clears it.
     */
    private var loadedKey: String? = null
    /**
     * Key of the initial load now running, used to drop duplicate starts; null when none runs.
     */
    private var loadingKey: String? = null
    private var loadJob: Job? = null
    private var loadMoreJob: Job? = null

    fun loadIfNeeded(
        session: AuthSession?,
        service: CheckinService,
        onRequireLogin: () -> Unit
    ) {
        resetForOwnerIfNeeded(session)
        val key = checkinMyRecordsSessionKey(session)
        val validSession = session?.takeIf { it.isValid }
        if (validSession == null) {
            loadedKey = key
            // Replaces the default spinner state with an empty, non-loading one before asking the
            // caller to sign in.
            _uiState.value = CheckinMyRecordsUiState(loading = false)
            onRequireLogin()
            return
        }
        // Avoids refetching when page 1 for this key is done or still in flight.
        if (loadedKey == key || loadingKey == key) return
        startInitialLoad(validSession, service, key)
    }

    fun reload(
        session: AuthSession?,
        service: CheckinService,
        onRequireLogin: () -> Unit
    ) {
        resetForOwnerIfNeeded(session)
        val key = checkinMyRecordsSessionKey(session)
        val validSession = session?.takeIf { it.isValid }
        if (validSession == null) {
            loadedKey = key
            _uiState.value = CheckinMyRecordsUiState(loading = false)
            onRequireLogin()
            return
        }
        // Forgets the finished load so page 1 is fetched again; a load already running for this
        // key is still left alone by startInitialLoad.
        loadedKey = null
        startInitialLoad(validSession, service, key)
    }

    fun loadMore(
        session: AuthSession?,
        service: CheckinService,
        onRequireLogin: () -> Unit
    ) {
        resetForOwnerIfNeeded(session)
        val validSession = session?.takeIf { it.isValid }
        if (validSession == null) {
            onRequireLogin()
            return
        }
        val current = _uiState.value
        // The default state has loading set to true, so calls are ignored until the first page
        // arrives; hasNext also stops paging past the last page.
        if (current.loading || current.loadingMore || !current.hasNext) return
        loadMoreJob?.cancel()
        loadMoreJob = viewModelScope.launch {
            try {
                _uiState.update { it.copy(loadingMore = true, errorText = "") }
                // Page is read inside the coroutine, so with page 2 loaded this fetches page 3.
                val nextPage = _uiState.value.page + 1
                val result = service.fetchMyCheckins(validSession, nextPage, CheckinMyRecordPageSize)
                _uiState.update {
                    // Skip records already present in the list
                    val existingIds = it.items.map { item -> item.id }.toSet()
                    // Only records with unseen ids are appended, in server order; the page still
                    // advances even if every fetched record was a duplicate.
                    it.copy(
                        items = it.items + result.items.filter { item -> item.id !in existingIds },
                        page = nextPage,
                        hasNext = result.hasNext,
                        loadingMore = false,
                        errorText = ""
                    )
                }
            } catch (error: CancellationException) {
                // Rethrown so cancellation by a reset or a new initial load ends the coroutine
                // instead of showing an error.
                throw error
            } catch (error: Exception) {
                // Existing items and page are kept, so a later loadMore retries the same next
                // page.
                _uiState.update {
                    it.copy(
                        loadingMore = false,
                        errorText = error.apiUserVisibleErrorMessage(AppStrings.get(R.string.media_91dabadb4908))
                    )
                }
            }
        }
    }

    private fun startInitialLoad(
        session: AuthSession,
        service: CheckinService,
        key: String
    ) {
        if (loadingKey == key) return
        // Cancels both jobs so an older first page or append cannot land after this one.
        loadJob?.cancel()
        loadMoreJob?.cancel()
        loadingKey = key
        loadJob = viewModelScope.launch {
            try {
                // Items are left as they are while page 1 loads, so a reload keeps showing the old
                // records.
                _uiState.update {
                    it.copy(
                        page = 1,
                        hasNext = false,
                        loading = true,
                        loadingMore = false,
                        errorText = ""
                    )
                }
                val result = service.fetchMyCheckins(session, 1, CheckinMyRecordPageSize)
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
                // A failure also counts as loaded, so loadIfNeeded will not retry it; only reload
                // or an owner change fetches again.
                loadedKey = key
                _uiState.update {
                    it.copy(
                        items = emptyList(),
                        loading = false,
                        errorText = error.apiUserVisibleErrorMessage(AppStrings.get(R.string.media_91dabadb4908))
                    )
                }
            } finally {
                // If a newer load or a reset has replaced loadingKey, this cancelled job leaves
                // the newer state untouched.
                if (loadingKey == key) {
                    loadingKey = null
                    _uiState.update { it.copy(loading = false) }
                }
            }
        }
    }

    // Clears all state when the signed-in user changes
    private fun resetForOwnerIfNeeded(session: AuthSession?) {
        // Invalid or missing sessions map to "guest", so signing out from openid "a" changes the
        // key from "a" to "guest" and resets.
        val key = checkinMyRecordsSessionKey(session)
        if (ownerKey == key) return
        loadJob?.cancel()
        loadMoreJob?.cancel()
        ownerKey = key
        loadedKey = null
        loadingKey = null
        _uiState.value = CheckinMyRecordsUiState()
    }
}
