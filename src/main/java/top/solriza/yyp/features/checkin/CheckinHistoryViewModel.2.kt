/*
 * Loads a user's check-in history both as a paged list and as one calendar month, and publishes
 * each through its own state flow. Every public entry point first calls resetForOwnerIfNeeded, so
 * a change of session key cancels all jobs and wipes both states before anything else runs. List
 * and calendar loads are deduplicated by keys that combine the session key with filter and sort,
 * or with year and month. A loaded key stops a repeat of a finished load, and a loading key stops
 * a second copy of a running one. Later pages are appended onto the first-page result, and list
 * state is changed through compare-and-set retry loops.
 */
package top.solriza.yyp.features.checkin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.apiUserVisibleErrorMessage

class CheckinHistoryViewModel : ViewModel() {
    private val _listState = MutableStateFlow(CheckinHistoryListUiState())
    val listState: StateFlow<CheckinHistoryListUiState> = _listState.asStateFlow()

    private val _calendarState = MutableStateFlow(CheckinHistoryCalendarUiState())
    val calendarState: StateFlow<CheckinHistoryCalendarUiState> = _calendarState.asStateFlow()

    /**
     * Key of the last list load that finished, whether it succeeded or failed. While it equals the
     * requested key, loadListIfNeeded does nothing.
     */
    private var loadedListKey: CheckinHistoryListLoadKey? = null
    /**
     * Key of the list load now running, or null. Only that same load's finally block or an owner
     * reset clears it.
     */
    private var loadingListKey: CheckinHistoryListLoadKey? = null
    private var loadedCalendarKey: CheckinHistoryCalendarLoadKey? = null
    private var loadingCalendarKey: CheckinHistoryCalendarLoadKey? = null
    /**
     * Session key that the current state belongs to. It starts null, so the first call resets only
     * if its session key differs from null.
     */
    private var ownerKey: String? = null
    private var listJob: Job? = null
    private var calendarJob: Job? = null
    /**
     * Job that appends one more page. It is cancelled by a new first-page load, by an owner reset,
     * or by a later loadMoreList call.
     */
    private var loadMoreJob: Job? = null

    fun loadListIfNeeded(
        session: AuthSession?,
        service: CheckinService,
        filter: CheckinHistoryFilter,
        sort: CheckinHistorySort,
    ) {
        resetForOwnerIfNeeded(session)
        val key = CheckinHistoryListLoadKey(checkinHistorySessionKey(session), filter, sort)
        // For example, the same session, filter and sort as a finished load give an equal key, so
        // the call returns. Changing only the sort gives a new key and starts a fetch.
        if (loadedListKey == key || loadingListKey == key) return
        startListLoad(session, service, filter, sort, key)
    }

    fun reloadList(
        session: AuthSession?,
        service: CheckinService,
        filter: CheckinHistoryFilter,
        sort: CheckinHistorySort,
    ) {
        resetForOwnerIfNeeded(session)
        val key = CheckinHistoryListLoadKey(checkinHistorySessionKey(session), filter, sort)
        // Clearing the loaded key forces a refetch, but startListLoad still returns if a load with
        // this same key is already running.
        loadedListKey = null
        startListLoad(session, service, filter, sort, key)
    }

    fun loadMoreList(
        session: AuthSession?,
        service: CheckinService,
        filter: CheckinHistoryFilter,
        sort: CheckinHistorySort,
        onRequireLogin: () -> Unit,
    ) {
        resetForOwnerIfNeeded(session)
        val current = _listState.value
        // Nothing happens while page 1 is loading, while another page is being appended, or when
        // the last response said there is no further page.
        if (current.loading || current.loadingMore || !current.hasNext) return
        // If the last page came back as a guest result and there is no valid session now, the
        // caller is asked to log in instead of a fetch being made.
        if (current.isGuest && session?.isValid != true) {
            onRequireLogin()
            return
        }
        loadMoreJob?.cancel()
        loadMoreJob = viewModelScope.launch {
            // compareAndSet retries until no other update slipped in between the read and the
            // write, so fields set at the same time by other jobs are kept.
            while (true) {
                val before = _listState.value
                if (_listState.compareAndSet(before, before.copy(loadingMore = true, errorText = ""))) break
            }
            // The next page is one past the page last merged, for example 2 after the first-page
            // load set page to 1.
            val nextPage = _listState.value.page + 1
            try {
                val page = service.fetchHistory(session, nextPage, CheckinHistoryPageSize, filter, sort)
                while (true) {
                    val beforeMerge = _listState.value
                    // Drop items that are already in the list.
                    val existingIds = beforeMerge.items.mapTo(mutableSetOf()) { it.id }
                    // For example, existing ids 1, 2 and 3 plus a page holding 3 and 4 append only
                    // 4. The page number still advances even when nothing new is added.
                    val uniqueNewItems = page.items.filter { it.id !in existingIds }
                    if (_listState.compareAndSet(
                            beforeMerge,
                            beforeMerge.copy(
                                items = beforeMerge.items + uniqueNewItems,
                                page = nextPage,
                                hasNext = page.hasNext,
                                isGuest = page.isGuest,
                                loadingMore = false,
                                errorText = "",
                            ),
                        )
                    ) break
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so it is not shown as an error. The callers that cancel
                // this job reset or replace loadingMore themselves.
                throw e
            } catch (e: Exception) {
                // Only loadingMore and errorText change, so items and page stay as they were and
                // the next call asks for the same page again.
                while (true) {
                    val current = _listState.value
                    if (_listState.compareAndSet(
                            current,
                            current.copy(
                                loadingMore = false,
                                errorText = e.apiUserVisibleErrorMessage(AppStrings.get(R.string.media_6241f24a7b2e)),
                            ),
                        )
                    ) break
                }
            }
        }
    }

    fun loadCalendarIfNeeded(
        session: AuthSession?,
        service: CheckinService,
        year: Int,
        month: Int,
    ) {
        resetForOwnerIfNeeded(session)
        val key = CheckinHistoryCalendarLoadKey(checkinHistorySessionKey(session), year, month)
        if (loadedCalendarKey == key || loadingCalendarKey == key) return
        startCalendarLoad(session, service, year, month, key)
    }

    fun reloadCalendar(
        session: AuthSession?,
        service: CheckinService,
        year: Int,
        month: Int,
    ) {
        resetForOwnerIfNeeded(session)
        val key = CheckinHistoryCalendarLoadKey(checkinHistorySessionKey(session), year, month)
        loadedCalendarKey = null
        startCalendarLoad(session, service, year, month, key)
    }

    private fun startListLoad(
        session: AuthSession?,
        service: CheckinService,
        filter: CheckinHistoryFilter,
        sort: CheckinHistorySort,
        key: CheckinHistoryListLoadKey,
    ) {
        // A running load with the same key is left alone. Any other running list load and any page
        // append are cancelled before the new one starts.
        if (loadingListKey == key) return
        listJob?.cancel()
        loadMoreJob?.cancel()
        loadingListKey = key
        listJob = viewModelScope.launch {
            try {
                while (true) {
                    val before = _listState.value
                    // Paging fields are reset, but the existing items stay visible until the first
                    // page arrives.
                    if (_listState.compareAndSet(
                            before,
                            before.copy(
                                page = 1,
                                hasNext = false,
                                isGuest = false,
                                loading = true,
                                loadingMore = false,
                                errorText = "",
                            ),
                        )
                    ) break
                }
                // Page 1 is always fetched with the shared page size, and its items replace the
                // list instead of being merged.
                val page = service.fetchHistory(session, 1, CheckinHistoryPageSize, filter, sort)
                while (true) {
                    val before = _listState.value
                    if (_listState.compareAndSet(
                            before,
                            before.copy(
                                items = page.items,
                                page = 1,
                                hasNext = page.hasNext,
                                isGuest = page.isGuest,
                                loading = false,
                                errorText = "",
                            ),
                        )
                    ) break
                }
                loadedListKey = key
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Recording a failed load as loaded stops loadListIfNeeded from retrying the same
                // key on its own. reloadList clears it to allow a retry.
                loadedListKey = key
                while (true) {
                    val current = _listState.value
                    if (_listState.compareAndSet(
                            current,
                            current.copy(
                                loading = false,
                                errorText = e.apiUserVisibleErrorMessage(AppStrings.get(R.string.media_6241f24a7b2e)),
                            ),
                        )
                    ) break
                }
            } finally {
                // Only the load that still owns loadingListKey clears it and the loading flag. A
                // load cancelled by a newer key finds that newer key here and leaves both alone.
                if (loadingListKey == key) {
                    loadingListKey = null
                    while (true) {
                        val stillLoading = _listState.value
                        if (_listState.compareAndSet(stillLoading, stillLoading.copy(loading = false))) break
                    }
                }
            }
        }
    }

    private fun startCalendarLoad(
        session: AuthSession?,
        service: CheckinService,
        year: Int,
        month: Int,
        key: CheckinHistoryCalendarLoadKey,
    ) {
        if (loadingCalendarKey == key) return
        calendarJob?.cancel()
        loadingCalendarKey = key
        calendarJob = viewModelScope.launch {
            try {
                // The whole calendar state is replaced, so the previous month's data goes back to
                // its default while the new month loads.
                _calendarState.value = CheckinHistoryCalendarUiState(loading = true)
                val calendar = service.fetchCalendarMonth(session, year, month)
                _calendarState.value = CheckinHistoryCalendarUiState(calendar, false, "")
                loadedCalendarKey = key
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // As with the list, a failed month counts as loaded, so only reloadCalendar tries
                // it again.
                loadedCalendarKey = key
                _calendarState.value = CheckinHistoryCalendarUiState(
                    null,
                    false,
                    e.apiUserVisibleErrorMessage(AppStrings.get(R.string.media_933edf561dea)),
                )
            } finally {
                // The same ownership rule as the list applies: a superseded calendar load does not
                // touch the newer load's key or flag.
                if (loadingCalendarKey == key) {
                    loadingCalendarKey = null
                    while (true) {
                        val stillLoading = _calendarState.value
                        if (_calendarState.compareAndSet(stillLoading, stillLoading.copy(loading = false))) break
                    }
                }
            }
        }
    }

    /**
     * When the session key changes, all jobs are cancelled, every load key is forgotten, and both
     * states return to their defaults. This keeps one owner's history from carrying over to the
     * next owner.
     */
    private fun resetForOwnerIfNeeded(session: AuthSession?) {
        val nextOwnerKey = checkinHistorySessionKey(session)
        if (ownerKey == nextOwnerKey) return
        listJob?.cancel()
        loadMoreJob?.cancel()
        calendarJob?.cancel()
        ownerKey = nextOwnerKey
        // With the loading keys nulled, the finally block of a cancelled job no longer matches its
        // key and does not write into the fresh state.
        loadedListKey = null
        loadingListKey = null
        loadedCalendarKey = null
        loadingCalendarKey = null
        _listState.value = CheckinHistoryListUiState()
        _calendarState.value = CheckinHistoryCalendarUiState()
    }
}
