/*
 * Loads the next page of a vocabulary list for the active cache key and merges it into that key's
 * cached snapshot. It fetches either a backfill page picked by the snapshot's backfill state or
 * the page after the last loaded one. Only items that pass the filter and whose uuid is new are
 * appended. The result goes back into the snapshot map and reaches the visible state only if the
 * key is still current. A per-key loading set and a request generation counter guard against
 * overlapping or outdated loads.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings

internal suspend fun loadMore(
    currentKey: () -> VocabularyListCacheKey,
    query: String,
    sort: String,
    service: VocabularyService,
    session: AuthSession,
    filterState: MutableState<VocabularyFilter>,
    snapshotsState: MutableState<Map<VocabularyListCacheKey, VocabularyListSnapshot>>,
    itemsState: MutableState<List<VocabularyEntry>>,
    pageState: MutableIntState,
    hasNextState: MutableState<Boolean>,
    queryState: MutableState<String>,
    backfillState: MutableState<VocabularyPaginationBackfillState>,
    loadingKeys: MutableState<Set<VocabularyListCacheKey>>,
    backfillKeys: MutableState<Set<VocabularyListCacheKey>>,
    requestGeneration: MutableIntState,
    accessPolicy: MutableState<VocabularyAccessPolicy>,
    playbackController: VocabularyPlaybackController,
    sortState: MutableState<String?>,
    errorState: MutableState<String>
) {
    val key = currentKey()
    val filter = readFilter(filterState)
    persistActiveSnapshot(currentKey, snapshotsState, itemsState, pageState, hasNextState, queryState, backfillState)
    val snapshot = readSnapshots(snapshotsState)[key] ?: return
    // Skips the load when the list is exhausted or a load or backfill for this key is already
    // running, so each key has at most one request in flight from here.
    if (!snapshot.hasNext || key in readLoadingKeys(loadingKeys) || key in readBackfillKeys(backfillKeys)) {
        return
    }

    val generation = readRequestGeneration(requestGeneration)
    val backfillPage = snapshot.backfillState.requestPage(
        lastLoadedPage = snapshot.page,
        pageSize = 20
    )
    // Example: with page 3 loaded and requestPage returning null, page 4 is fetched; if it returns
    // 2, page 2 is fetched again as a backfill.
    val nextPage = backfillPage ?: snapshot.page + 1
    val isBackfill = backfillPage != null
    // The key is removed in the finally block, so it is cleared on success, on the early returns
    // and on failure.
    writeLoadingKeys(loadingKeys, readLoadingKeys(loadingKeys) + key)
    try {
        val result = service.fetchList(
            session,
            nextPage,
            20,
            filter.apiStatus,
            query,
            sort
        )
        // A newer reload started while this page was loading; drop the result.
        if (generation != readRequestGeneration(requestGeneration)) {
            return
        }
        writeAccessPolicy(accessPolicy, result.access)
        val currentSnapshot = readSnapshots(snapshotsState)[key] ?: return
        // Items whose status the local filter excludes are dropped even when the server returned
        // them.
        val nextLocalItems = result.items.filter { item ->
            filter.includes(item.status)
        }
        val existingUuids = currentSnapshot.items.mapTo(mutableSetOf()) { item ->
            item.uuid
        }
        // newItems.size counts only entries not already in the latest snapshot, and that count is
        // what the backfill state records.
        val newItems = nextLocalItems.filterNot { item ->
            item.uuid in existingUuids
        }
        val nextBackfillState = if (isBackfill) {
            currentSnapshot.backfillState.recordBackfill(
                uniqueItemCount = newItems.size,
                hasNext = result.hasNext
            )
        } else {
            currentSnapshot.backfillState.recordNextPage(
                uniqueItemCount = newItems.size,
                pageSize = 20,
                hasNext = result.hasNext
            )
        }
        // A backfilled page behind the active page keeps the snapshot's paging position.
        val staleBackfill = isBackfill && nextPage < currentSnapshot.page && result.hasNext
        // Example: a snapshot at page 5 backfilling page 3 with hasNext true keeps page 5 and its
        // own hasNext; if that backfill reports no next page, the page becomes 3 and hasNext
        // false.
        val updatedPage = if (staleBackfill) currentSnapshot.page else nextPage
        val updatedHasNext = if (staleBackfill) currentSnapshot.hasNext else result.hasNext
        val updatedItems = currentSnapshot.items + newItems
        val updatedSnapshot = currentSnapshot.copy(
            items = updatedItems,
            page = updatedPage,
            hasNext = updatedHasNext,
            errorMessage = "",
            backfillState = nextBackfillState
        )
        writeSnapshots(
            snapshotsState,
            readSnapshots(snapshotsState) + (key to updatedSnapshot)
        )
        // The active key can change during the fetch, so other keys only get their cached snapshot
        // updated.
        if (key == currentKey()) {
            applySnapshot(itemsState, pageState, hasNextState, queryState, backfillState, playbackController, sortState, updatedSnapshot)
        }
    } catch (throwable: Exception) {
        // A not-found error ends paging for this key with an empty error message. Any other
        // failure goes to errorState and leaves the snapshot unchanged.
        if (vocabularyIsNotFoundError(throwable)) {
            readSnapshots(snapshotsState)[key]?.let { currentSnapshot ->
                currentSnapshot.copy(
                    hasNext = false,
                    errorMessage = ""
                )?.let { updatedSnapshot ->
                    writeSnapshots(
                        snapshotsState,
                        readSnapshots(snapshotsState) + (key to updatedSnapshot)
                    )
                    if (key == currentKey()) {
                        applySnapshot(itemsState, pageState, hasNextState, queryState, backfillState, playbackController, sortState, updatedSnapshot)
                    }
                }
            }
        } else {
            writeError(
                errorState,
                vocabularyFriendlyErrorMessage(
                    throwable,
                    AppStrings.get(R.string.learning_crat_article_list_view_model_ce4ec46a)
                )
            )
        }
    } finally {
        writeLoadingKeys(loadingKeys, readLoadingKeys(loadingKeys) - key)
    }
}
