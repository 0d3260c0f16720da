/*
 * Helpers that keep the vocabulary list's on-screen state and its per-key snapshot cache in step.
 * activateFilter saves the visible list into the snapshot map and switches the filter. It then
 * shows the cached snapshot for the new key, or an empty one, and launches a reload unless a fresh
 * cache made one unnecessary. applyStatusChange adjusts the stats and rewrites every cached
 * snapshot the changed entry belongs in. It then re-applies the active snapshot to the screen.
 * Both call persistActiveSnapshot before touching the map, so the live list is not lost or
 * overwritten by an older cached copy.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import top.solriza.yyp.core.auth.AuthSession

// Top-level helpers of the vocabulary list screen: activating a filter (saving the
// current snapshot, restoring or clearing the cached list and starting a reload) and
// applying a status change to the stats and cached snapshots.
internal fun activateFilter(
    scope: CoroutineScope,
    filterState: MutableState<VocabularyFilter>,
    currentCacheKey: () -> VocabularyListCacheKey,
    snapshotsState: MutableState<Map<VocabularyListCacheKey, VocabularyListSnapshot>>,
    itemsState: MutableState<List<VocabularyEntry>>,
    pageState: MutableIntState,
    hasNextState: MutableState<Boolean>,
    errorMessageState: MutableState<String>,
    backfillState: MutableState<VocabularyPaginationBackfillState>,
    categoryUuid: String,
    searchKeyword: String,
    newestPageStaleKeysState: MutableState<Set<VocabularyListCacheKey>>,
    playback: VocabularyPlaybackController,
    playingUuidState: MutableState<String?>,
    session: AuthSession?,
    service: VocabularyService,
    mutationVersionState: MutableIntState,
    loadingKeysState: MutableState<Set<VocabularyListCacheKey>>,
    loadingMoreKeysState: MutableState<Set<VocabularyListCacheKey>>,
    statsByCategoryState: MutableState<Map<String, VocabularyStats>>,
    accessPolicyState: MutableState<VocabularyAccessPolicy>,
    statsState: MutableState<VocabularyStats>,
    filter: VocabularyFilter
) {
    // Re-selecting the current filter is a no-op, so it triggers no save, restore or network
    // reload.
    if (filter == readFilter(filterState)) return
    // Runs before writeFilter, while filterState still holds the old filter, so the visible items
    // are stored under the key currentCacheKey yields before the switch.
    persistActiveSnapshot(
        currentCacheKey,
        snapshotsState,
        itemsState,
        pageState,
        hasNextState,
        errorMessageState,
        backfillState
    )
    writeFilter(filterState, filter)
    // The new key is built from the arguments here rather than from currentCacheKey.
    val key = cacheKey(categoryUuid, searchKeyword, filter)
    // Read before the snapshot is applied. The flag is passed on to reload so it can merge a fresh
    // first page into the restored list.
    val shouldMergeNewestPage = readCacheKeySet(newestPageStaleKeysState).contains(key)
    val snapshot = readSnapshots(snapshotsState)[key]
    if (snapshot != null) {
        applySnapshot(itemsState, pageState, hasNextState, errorMessageState, backfillState, playback, playingUuidState, snapshot)
        // A cached snapshot is enough unless its newest page is known to be stale.
        if (!shouldMergeNewestPage) return
    } else {
        // With nothing cached, the list is cleared so the previous filter's items are not shown
        // while reload runs.
        applySnapshot(
            itemsState,
            pageState,
            hasNextState,
            errorMessageState,
            backfillState,
            playback,
            playingUuidState,
            VocabularyListSnapshot.Empty
        )
    }
    scope.launch {
        reload(
            currentCacheKey,
            categoryUuid,
            searchKeyword,
            session,
            service,
            filterState,
            mutationVersionState,
            loadingKeysState,
            loadingMoreKeysState,
            errorMessageState,
            statsByCategoryState,
            accessPolicyState,
            snapshotsState,
            itemsState,
            pageState,
            hasNextState,
            backfillState,
            newestPageStaleKeysState,
            playback,
            playingUuidState,
            statsState,
            shouldMergeNewestPage
        )
    }
}

/**
 * Only a move across the MASTERED boundary shifts counts; every other status counts as unmastered.
 * Example: 5 unmastered and 2 mastered, changing a word to MASTERED gives 4 and 3. Decrements are
 * clamped at zero.
 */
private fun statsAfterStatusChange(
    stats: VocabularyStats,
    oldStatus: String,
    newStatus: String
): VocabularyStats {
    val wasMastered = VocabularyEntry.normalizedStatus(oldStatus) == "MASTERED"
    val isMastered = VocabularyEntry.normalizedStatus(newStatus) == "MASTERED"
    if (wasMastered == isMastered) return stats
    return if (isMastered) {
        VocabularyStats(
            unmasteredCount = (stats.unmasteredCount - 1).coerceAtLeast(0),
            masteredCount = stats.masteredCount + 1
        )
    } else {
        VocabularyStats(
            unmasteredCount = stats.unmasteredCount + 1,
            masteredCount = (stats.masteredCount - 1).coerceAtLeast(0)
        )
    }
}

/**
 * Removes one word from the bucket matching its status. A count already at 0 stays 0 instead of
 * going negative.
 */
internal fun statsAfterDelete(entry: VocabularyEntry, stats: VocabularyStats): VocabularyStats =
    if (VocabularyEntry.normalizedStatus(entry.status) == "MASTERED") {
        stats.copy(masteredCount = (stats.masteredCount - 1).coerceAtLeast(0))
    } else {
        stats.copy(unmasteredCount = (stats.unmasteredCount - 1).coerceAtLeast(0))
    }

/**
 * A blank category or "ALL" matches every entry, and "UNCATEGORIZED" matches only entries with no
 * categories. Any other value is compared against the entry's category uuids.
 */
private fun entryMatchesCategory(entry: VocabularyEntry, category: String): Boolean =
    when {
        category.isBlank() || category == "ALL" -> true
        category == "UNCATEGORIZED" -> entry.categories.isEmpty()
        else -> entry.categories.any { it.uuid == category }
    }

private fun snapshotAfterUpdatingActiveItem(
    category: String,
    filterState: MutableState<VocabularyFilter>,
    snapshot: VocabularyListSnapshot,
    entry: VocabularyEntry
): VocabularyListSnapshot {
    // Existing index and filtered list are both taken from the original items, so the in-place
    // replace below uses a valid position.
    val existingIndex = snapshot.items.indexOfFirst { it.uuid == entry.uuid }
    val itemsWithoutEntry = snapshot.items.filterNot { it.uuid == entry.uuid }
    val items = when {
        // An entry not yet in the list is prepended only if it passes both the filter and the
        // category. Otherwise the snapshot is returned untouched, skipping the copy.
        existingIndex < 0 -> {
            if (filterState.value.includes(entry.status) && entryMatchesCategory(entry, category)) {
                listOf(entry) + snapshot.items
            } else {
                return snapshot
            }
        }
        // Under ALL the entry always stays but moves to the front. Other filters that still
        // include it keep its position, and filters that no longer include it drop it.
        filterState.value == VocabularyFilter.ALL -> listOf(entry) + itemsWithoutEntry
        filterState.value.includes(entry.status) -> snapshot.items.toMutableList().apply { this[existingIndex] = entry }
        else -> itemsWithoutEntry
    }
    return snapshot.copy(items = items)
}

internal fun applyStatusChange(
    stats: VocabularyStats,
    category: String,
    currentCacheKey: () -> VocabularyListCacheKey,
    controller: VocabularyPlaybackController,
    statsByCategoryState: MutableState<Map<String, VocabularyStats>>,
    statsState: MutableState<VocabularyStats>,
    snapshotsState: MutableState<Map<VocabularyListCacheKey, VocabularyListSnapshot>>,
    itemsState: MutableState<List<VocabularyEntry>>,
    pageState: MutableIntState,
    hasNextState: MutableState<Boolean>,
    errorMessageState: MutableState<String>,
    backfillState: MutableState<VocabularyPaginationBackfillState>,
    filterState: MutableState<VocabularyFilter>,
    playingUuidState: MutableState<String?>,
    entry: VocabularyEntry,
    newStatus: String
) {
    val normalizedStatus = VocabularyEntry.normalizedStatus(newStatus)
    val updatedEntry = entry.copy(status = normalizedStatus)

    // The passed-in stats are treated as those of the given category.
    val updatedStats = statsAfterStatusChange(stats, entry.status, normalizedStatus)
    storeStats(category, statsByCategoryState, statsState, updatedStats, category)
    // The stats stored under the empty key are adjusted as well when present. No entry is created
    // if none exists.
    val allStats = readStatsByCategory(statsByCategoryState)[""]
    if (allStats != null) {
        statsByCategoryState.value = readStatsByCategory(statsByCategoryState) +
            ("" to statsAfterStatusChange(allStats, entry.status, normalizedStatus))
    }

    // Captured before persisting so the loop can tell the active snapshot from the others.
    val activeKey = currentCacheKey()
    // Puts the live list into the map, so the loop edits it like any other snapshot and the final
    // applySnapshot shows the edited version.
    persistActiveSnapshot(
        currentCacheKey,
        snapshotsState,
        itemsState,
        pageState,
        hasNextState,
        errorMessageState,
        backfillState
    )
    val updatedSnapshots = readSnapshots(snapshotsState).toMutableMap()
    // Iterates the unmodified map while writing results into the mutable copy.
    for ((cacheKey, snapshot) in readSnapshots(snapshotsState)) {
        val matchesCurrentCategory = snapshot.items.any { it.uuid == entry.uuid }
        // Snapshots that neither hold the entry nor cover a category it belongs to are left alone.
        if (!matchesCurrentCategory && !entryMatchesCategory(updatedEntry, cacheKey.category)) continue
        val previousSize = snapshot.items.size
        // The active list follows the screen's filter rules. Other lists use their own key's
        // filter and always put a kept entry first.
        val updatedSnapshot = if (cacheKey == activeKey) {
            snapshotAfterUpdatingActiveItem(category, filterState, snapshot, updatedEntry)
        } else {
            val withoutEntry = snapshot.items.filterNot { it.uuid == entry.uuid }
            val items = if (
                cacheKey.filter.includes(normalizedStatus) &&
                entryMatchesCategory(updatedEntry, cacheKey.category)
            ) {
                listOf(updatedEntry) + withoutEntry
            } else {
                withoutEntry
            }
            snapshot.copy(items = items)
        }
        // The size delta is +1 when added, -1 when removed, 0 when replaced. It lets the backfill
        // state account for items that shifted between pages.
        updatedSnapshots[cacheKey] = updatedSnapshot.copy(
            backfillState = updatedSnapshot.backfillState.recordItemCountChange(
                updatedSnapshot.items.size - previousSize,
                updatedSnapshot.hasNext
            )
        )
    }
    writeSnapshots(snapshotsState, updatedSnapshots)

    // Playback stops only when the word being played no longer passes the current filter.
    if (!filterState.value.includes(normalizedStatus) && readPlayingUuid(playingUuidState) == entry.uuid) {
        controller.stop()
    }
    // Re-applying pushes the edited active snapshot back into the on-screen states.
    readSnapshots(snapshotsState)[activeKey]?.let { snapshot ->
        applySnapshot(itemsState, pageState, hasNextState, errorMessageState, backfillState, controller, playingUuidState, snapshot)
    }
}
