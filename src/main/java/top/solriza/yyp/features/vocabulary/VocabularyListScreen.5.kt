/*
 * Keeps the vocabulary list's in-memory state consistent when the user deletes an entry, starts
 * adding one, submits a search or changes an entry's status. Every function receives the screen's
 * state holders, such as items, paging flags, cached snapshots per cache key and stats per
 * category, and goes through read/write helpers instead of touching them directly. Deletion
 * updates the stats, then filters the entry out of every cached snapshot, then restores the list
 * from the snapshot for the current key. Adding and searching save the retained state before
 * calling out. A status change saves the new status through the service first and changes local
 * state only if that succeeds.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import java.util.Locale

/**
 * Removes the entry from every place the screen caches it and leaves the visible list matching the
 * current cache key.
 */
internal fun applyDelete(
    stats: VocabularyStats,
    categoryUuid: String,
    controller: VocabularyPlaybackController,
    currentCacheKey: () -> VocabularyListCacheKey,
    statsByCategory: MutableState<Map<String, VocabularyStats>>,
    statsState: MutableState<VocabularyStats>,
    snapshots: MutableState<Map<VocabularyListCacheKey, VocabularyListSnapshot>>,
    items: MutableState<List<VocabularyEntry>>,
    page: MutableIntState,
    hasNext: MutableState<Boolean>,
    errorMessage: MutableState<String>,
    backfillState: MutableState<VocabularyPaginationBackfillState>,
    playingUuid: MutableState<String?>,
    entry: VocabularyEntry
) {
    val updatedStats = statsAfterDelete(entry, stats)
    storeStats(categoryUuid, statsByCategory, statsState, updatedStats, categoryUuid)
    // The stats stored under the empty key are updated as well, unless they are the active ones.
    (readStatsByCategory(statsByCategory)[""])?.takeIf { categoryUuid.isNotEmpty() }?.let { allStats ->
        val updatedAllStats = statsAfterDelete(entry, allStats)
        writeStatsByCategory(
            statsByCategory,
            readStatsByCategory(statsByCategory) + ("" to updatedAllStats)
        )
    }
    // Called with the live list values before snapshots are read, so the loop below starts from
    // whatever this call wrote.
    persistActiveSnapshot(currentCacheKey, snapshots, items, page, hasNext, errorMessage, backfillState)
    val updatedSnapshots = readSnapshots(snapshots).toMutableMap()
    // Iterates the original map while writing into a copy. If a snapshot had 20 items and one
    // matched, it keeps 19 and the backfill state gets a change of -1. A snapshot without the
    // entry gets 0. Every item sharing the uuid is dropped.
    readSnapshots(snapshots).forEach { (key, snapshot) ->
        val previousCount = snapshot.items.size
        val nextItems = snapshot.items.filterNot { item -> item.uuid == entry.uuid }
        updatedSnapshots[key] = snapshot.copy(
            items = nextItems,
            backfillState = snapshot.backfillState.recordItemCountChange(
                nextItems.size - previousCount,
                snapshot.hasNext
            )
        )
    }
    writeSnapshots(snapshots, updatedSnapshots)
    // Playback stops only when the deleted entry is the one playing.
    if (readPlayingUuid(playingUuid) == entry.uuid) {
        controller.stop()
    }
    // If no snapshot exists for the current key, the visible list states are left as they were.
    readSnapshots(snapshots)[currentCacheKey()]?.let { current ->
        applySnapshot(items, page, hasNext, errorMessage, backfillState, controller, playingUuid, current)
    }
}

/**
 * Maps pseudo-categories to the empty string. For example "all", "Uncategorized" and "   " all
 * give "", while "Verbs" stays "Verbs". Locale.ROOT keeps the comparison independent of the device
 * locale.
 */
private fun defaultCategoryForNewEntry(activeCategory: String): String = when {
    activeCategory.isBlank() -> ""
    activeCategory.uppercase(Locale.ROOT) == "ALL" -> ""
    activeCategory.uppercase(Locale.ROOT) == "UNCATEGORIZED" -> ""
    else -> activeCategory
}

internal fun openAdd(
    onAdd: (String, String, String) -> Unit,
    categoryName: String,
    retainedCategoryUuid: String,
    currentCacheKey: () -> VocabularyListCacheKey,
    items: MutableState<List<VocabularyEntry>>,
    page: MutableIntState,
    hasNext: MutableState<Boolean>,
    errorMessage: MutableState<String>,
    backfillState: MutableState<VocabularyPaginationBackfillState>,
    filter: MutableState<VocabularyFilter>,
    snapshots: MutableState<Map<VocabularyListCacheKey, VocabularyListSnapshot>>,
    loadedDetailKeys: MutableState<Set<VocabularyListCacheKey>>,
    stats: MutableState<VocabularyStats>,
    statsByCategory: MutableState<Map<String, VocabularyStats>>,
    scrollOffset: MutableState<Long>,
    activeCategory: String,
    word: String = ""
) {
    // State is saved before onAdd runs, so it is already stored when the callback acts.
    persistRetainedState(
        retainedCategoryUuid = retainedCategoryUuid,
        currentCacheKey = currentCacheKey,
        items = items,
        page = page,
        hasNext = hasNext,
        errorMessage = errorMessage,
        backfillState = backfillState,
        filter = filter,
        snapshots = snapshots,
        loadedDetailKeys = loadedDetailKeys,
        stats = stats,
        statsByCategory = statsByCategory,
        scrollOffset = scrollOffset
    )
    val cat = defaultCategoryForNewEntry(activeCategory)
    // The category's name is passed only when a real category is kept; otherwise both values are
    // empty.
    onAdd(word.trim(), cat, if (cat.isBlank()) "" else categoryName)
}

internal fun submitSearch(
    onSearch: (String) -> Unit,
    searchInput: MutableState<String>,
    retainedCategoryUuid: String,
    currentCacheKey: () -> VocabularyListCacheKey,
    items: MutableState<List<VocabularyEntry>>,
    page: MutableIntState,
    hasNext: MutableState<Boolean>,
    errorMessage: MutableState<String>,
    backfillState: MutableState<VocabularyPaginationBackfillState>,
    filter: MutableState<VocabularyFilter>,
    snapshots: MutableState<Map<VocabularyListCacheKey, VocabularyListSnapshot>>,
    loadedDetailKeys: MutableState<Set<VocabularyListCacheKey>>,
    stats: MutableState<VocabularyStats>,
    statsByCategory: MutableState<Map<String, VocabularyStats>>,
    scrollOffset: MutableState<Long>
) {
    // The query is trimmed and then capped at 10 characters, so "  hello world " becomes "hello
    // worl". A blank query does nothing at all, with no save and no callback.
    val query = readSearchInput(searchInput).trim().take(10)
    if (query.isNotBlank()) {
        // Writes the shortened text back so the field shows exactly what was searched.
        writeSearchInput(searchInput, query)
        persistRetainedState(
            retainedCategoryUuid = retainedCategoryUuid,
            currentCacheKey = currentCacheKey,
            items = items,
            page = page,
            hasNext = hasNext,
            errorMessage = errorMessage,
            backfillState = backfillState,
            filter = filter,
            snapshots = snapshots,
            loadedDetailKeys = loadedDetailKeys,
            stats = stats,
            statsByCategory = statsByCategory,
            scrollOffset = scrollOffset
        )
        onSearch(query)
    }
}

internal fun updateEntryStatus(
    scope: CoroutineScope,
    mutatingUuid: MutableState<String>,
    service: VocabularyService,
    session: AuthSession?,
    visualSnapshotVersion: MutableIntState,
    currentStats: VocabularyStats,
    categoryUuid: String,
    currentCacheKey: () -> VocabularyListCacheKey,
    controller: VocabularyPlaybackController,
    statsByCategory: MutableState<Map<String, VocabularyStats>>,
    stats: MutableState<VocabularyStats>,
    snapshots: MutableState<Map<VocabularyListCacheKey, VocabularyListSnapshot>>,
    items: MutableState<List<VocabularyEntry>>,
    page: MutableIntState,
    hasNext: MutableState<Boolean>,
    errorMessage: MutableState<String>,
    backfillState: MutableState<VocabularyPaginationBackfillState>,
    filter: MutableState<VocabularyFilter>,
    playingUuid: MutableState<String?>,
    dialogMessage: MutableState<String>,
    entry: VocabularyEntry,
    nextStatus: String
) {
    // Only one status change can run at a time. Any non-blank uuid held here blocks a new request,
    // including one for a different entry.
    if (readMutatingUuid(mutatingUuid).isNotBlank()) return
    val normalizedNext = VocabularyEntry.normalizedStatus(nextStatus)
    val normalizedCurrent = VocabularyEntry.normalizedStatus(entry.status)
    // Statuses are compared in normalized form, so two spellings of the same status send no
    // request. The raw nextStatus is still what goes to the service.
    if (normalizedCurrent == normalizedNext) return
    // Set before launching, so a second tap that arrives before the coroutine starts is already
    // rejected.
    writeMutatingUuid(mutatingUuid, entry.uuid)
    scope.launch {
        try {
            service.updateStatus(
                session = session,
                uuid = entry.uuid,
                status = nextStatus
            )
            // The version is bumped only after the service call returns without throwing.
            writeMutationVersion(visualSnapshotVersion, readMutationVersion(visualSnapshotVersion) + 1)
            applyStatusChange(
                currentStats,
                categoryUuid,
                currentCacheKey,
                controller,
                statsByCategory,
                stats,
                snapshots,
                items,
                page,
                hasNext,
                errorMessage,
                backfillState,
                filter,
                playingUuid,
                entry,
                nextStatus
            )
        } catch (error: CancellationException) {
            // Cancellation is rethrown so the coroutine ends as cancelled instead of showing an
            // error dialog.
            throw error
        } catch (error: Exception) {
            // Falls back to a localized string when the exception has no message.
            writeDialogMessage(
                dialogMessage,
                error.message ?: AppStrings.get(R.string.learning_vocabulary_list_screen_1f611700)
            )
        } finally {
            // Clears the lock on success, failure and cancellation alike, so later changes are not
            // blocked.
            writeMutatingUuid(mutatingUuid, "")
        }
    }
}
