/*
 * Loads the first page of one vocabulary list key and publishes it through Compose state. The key,
 * filter and request id are read before any suspension, and the key is marked as loading. Page 1
 * is then fetched with 20 items. A reply whose request id has changed since then is dropped.
 * Otherwise the result, or a fallback on failure, goes into the snapshot map and is applied to the
 * visible state only when that key is still the current one.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings

// Fetches the first page of the vocabulary list (and the book's stats when no search is active),
// stores the result in the snapshot cache and shows it when the key is still the current one.
internal suspend fun reload(
    keyProvider: () -> VocabularyListCacheKey,
    bookId: String,
    query: String,
    session: AuthSession?,
    service: VocabularyService,
    filterState: MutableState<VocabularyFilter>,
    requestIdState: MutableIntState,
    loadingKeysState: MutableState<Set<VocabularyListCacheKey>>,
    loadingMoreKeysState: MutableState<Set<VocabularyListCacheKey>>,
    errorState: MutableState<String>,
    statsState: MutableState<Map<String, VocabularyStats>>,
    accessState: MutableState<VocabularyAccessPolicy>,
    snapshotsState: MutableState<Map<VocabularyListCacheKey, VocabularyListSnapshot>>,
    entriesState: MutableState<List<VocabularyEntry>>,
    pageState: MutableIntState,
    loadingPageState: MutableState<Boolean>,
    paginationBackfillState: MutableState<VocabularyPaginationBackfillState>,
    paginationRefreshPendingKeysState: MutableState<Set<VocabularyListCacheKey>>,
    playbackController: VocabularyPlaybackController,
    playbackMessageState: MutableState<String?>,
    currentStatsState: MutableState<VocabularyStats>,
    preserveRefreshingResults: Boolean = false
) {
    // Read once up front; later keyProvider() calls check whether the user switched keys while the
    // fetch was suspended.
    val cacheKey = keyProvider()
    val filter = currentFilter(filterState)
    // Captured before the fetch; if another reload bumps the counter meanwhile, this call's
    // results are treated as stale.
    val requestId = currentRequestId(requestIdState)
    // A null session returns before the key is marked as loading, so there is nothing to undo.
    val activeSession = session ?: return
    // Skips a key whose first or next page is already being fetched, so repeated triggers do not
    // send duplicate requests.
    if (!activeSession.isValid || cacheKey in loadingKeys(loadingKeysState) || cacheKey in loadingMoreKeys(loadingMoreKeysState)) {
        return
    }

    // Marked before the try so the finally block clears it on every exit, including the early
    // stale-request returns.
    setLoadingKeys(loadingKeysState, loadingKeys(loadingKeysState) + cacheKey)
    // Only the visible key's error is cleared; a background key must not wipe the message on
    // screen.
    if (cacheKey == keyProvider()) setErrorMessage(errorState, "")

    // Decided before fetching: stats load only for an unsearched list whose book has no cached
    // stats, e.g. a query of "  " counts as blank.
    val shouldLoadStats = query.isBlank() && !cachedStats(statsState).containsKey(bookId)
    try {
        try {
            val listResult = service.fetchList(
                activeSession,
                1,
                20,
                filter.apiStatus,
                bookId,
                query,
            )

            // Stale reply: nothing is stored, and the finally block still releases the loading
            // mark.
            if (requestId != currentRequestId(requestIdState)) return
            setAccessPolicy(accessState, listResult.access)
            // The server is asked with filter.apiStatus, and the items are filtered again locally
            // with filter.includes.
            val filteredItems = listResult.items.filter { filter.includes(it.status) }
            val refreshedSnapshot = VocabularyListSnapshot(
                items = filteredItems,
                page = VOCABULARY_PAGE,
                hasNext = listResult.hasNext,
                errorMessage = "",
            )
            // Uses the cached snapshot, or the on-screen state if this key is displayed but not
            // cached; null means there is nothing to merge with.
            val existing = snapshotsByKey(snapshotsState)[cacheKey]
                ?: if (cacheKey == keyProvider()) {
                    currentSnapshot(
                        entriesState,
                        pageState,
                        loadingPageState,
                        errorState,
                        paginationBackfillState,
                    )
                } else {
                    null
                }
            // Merge example: existing [A,B,C] and fresh [D,A] give [D,A,B,C]. Fresh items come
            // first, and older items whose uuid reappears are dropped in favour of the fresh copy.
            val preservedRefreshingSnapshot = if (preserveRefreshingResults && existing != null && existing.items.isNotEmpty()) {
                val previousSize = existing.items.size
                val refreshIds = filteredItems.mapTo(LinkedHashSet()) { it.uuid }
                val preservedItems = filteredItems + existing.items.filter { it.uuid !in refreshIds }
                // Gets the sizes before and after the merge (3 and 4 above), the old page, hasNext
                // and the page size 20. Returns the backfill state and the page position the
                // merged snapshot keeps.
                val (reconciledBackfillState, position) = existing.backfillState.reconcileAfterNewestPageMerge(
                    previousSize,
                    preservedItems.size,
                    existing.page,
                    existing.hasNext,
                    20,
                )
                existing.copy(
                    items = preservedItems,
                    page = position.page,
                    hasNext = position.hasNext,
                    errorMessage = "",
                    backfillState = reconciledBackfillState,
                )
            } else {
                refreshedSnapshot
            }

            // Stored even when the key is not displayed, so switching back to it shows the fresh
            // data.
            setSnapshotsByKey(snapshotsState, snapshotsByKey(snapshotsState) + (cacheKey to preservedRefreshingSnapshot))
            // The key no longer awaits a pagination refresh once a first page has been stored for
            // it.
            setPendingKeys(paginationRefreshPendingKeysState, paginationRefreshPendingKeys(paginationRefreshPendingKeysState) - cacheKey)
            if (cacheKey == keyProvider()) {
                applySnapshot(
                    entriesState,
                    pageState,
                    loadingPageState,
                    errorState,
                    paginationBackfillState,
                    playbackController,
                    playbackMessageState,
                    preservedRefreshingSnapshot,
                )
            }

            // A stats failure is caught by the inner handler, so it never replaces the list that
            // was already applied with a fallback.
            if (shouldLoadStats) {
                try {
                    val vocabularyStats = service.fetchStats(activeSession, bookId)
                    if (requestId == currentRequestId(requestIdState)) {
                        storeStats(bookId, statsState, currentStatsState, vocabularyStats, bookId)
                    }
                } catch (error: CancellationException) {
                    // Rethrown so coroutine cancellation propagates instead of being shown as an
                    // error.
                    throw error
                } catch (error: Exception) {
                    // Not-found stats errors stay silent; other errors show only for a current
                    // request on the displayed key.
                    if (requestId == currentRequestId(requestIdState) && cacheKey == keyProvider() && !vocabularyIsNotFoundError(error)) {
                        setErrorMessage(
                            errorState,
                            vocabularyFriendlyErrorMessage(
                                error,
                                AppStrings.get(R.string.learning_vocabulary_list_screen_49afe1a0),
                            ),
                        )
                    }
                }
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // A failure of a superseded request is dropped without touching any state.
            if (requestId != currentRequestId(requestIdState)) return
            val fallbackSnapshot = when {
                // Not found yields the empty snapshot with no message; any other error yields an
                // empty page 1 carrying a friendly message.
                vocabularyIsNotFoundError(error) -> VocabularyListSnapshot.Empty
                else -> VocabularyListSnapshot(
                    items = emptyList(),
                    page = 1,
                    hasNext = false,
                    errorMessage = vocabularyFriendlyErrorMessage(
                        error,
                        AppStrings.get(R.string.learning_vocabulary_list_screen_ad9d22ba),
                    ),
                )
            }
            setSnapshotsByKey(snapshotsState, snapshotsByKey(snapshotsState) + (cacheKey to fallbackSnapshot))
            if (cacheKey == keyProvider()) {
                applySnapshot(
                    entriesState,
                    pageState,
                    loadingPageState,
                    errorState,
                    paginationBackfillState,
                    playbackController,
                    playbackMessageState,
                    fallbackSnapshot,
                )
            }
        }
    } finally {
        // Runs on success, failure, cancellation and early return, so a key is never left blocked
        // by the duplicate check.
        setLoadingKeys(loadingKeysState, loadingKeys(loadingKeysState) - cacheKey)
    }
}

/**
 * Page number given to a freshly loaded snapshot, matching the page 1 that was requested.
 */
private const val VOCABULARY_PAGE = 1
