/*
 * Gives the vocabulary list screen named read and write accessors over Compose MutableState and
 * MutableIntState holders, then builds on them to capture, restore, save and reset the list. A
 * VocabularyListSnapshot bundles five values: items, page, hasNext, error message and backfill
 * state. currentSnapshot reads those five holders, and applySnapshot writes them back and then
 * checks playback against the restored items. persistActiveSnapshot and retainedStateSnapshot add
 * the current snapshot to the snapshot map under a key from a caller-supplied lambda.
 * persistRetainedState hands the retained state to VocabularyListRetainedStateStore, and
 * resetListState bumps the reload counter and empties every list holder.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * Each reader returns the holder's current value; reading it inside composition records a
 * dependency, so later writes to that holder recompose the reader.
 */
internal fun readItems(state: MutableState<List<VocabularyEntry>>) = state.value

internal fun readStats(state: MutableState<VocabularyStats>) = state.value

internal fun readStatsMap(state: MutableState<Map<String, VocabularyStats>>) = state.value

/**
 * Int holders go through intValue, which reads the primitive without boxing.
 */
internal fun readPage(state: MutableIntState) = state.intValue

internal fun readBackfillState(state: MutableState<VocabularyPaginationBackfillState>) = state.value

internal fun readSnapshots(state: MutableState<Map<VocabularyListCacheKey, VocabularyListSnapshot>>) = state.value

/**
 * The A, B and C readers have identical bodies, so which set they read depends only on the holder
 * passed. In resetListState, A, B and C clear the sets named pendingReverseChecks,
 * reverseCheckWaiters and activeReverseChecks, and retainedStateSnapshot reads A into
 * newestPageStaleKeys.
 */
internal fun readKeySetA(state: MutableState<Set<VocabularyListCacheKey>>) = state.value

internal fun readKeySetB(state: MutableState<Set<VocabularyListCacheKey>>) = state.value

internal fun readKeySetC(state: MutableState<Set<VocabularyListCacheKey>>) = state.value

internal fun readCounter(state: MutableIntState) = state.intValue

internal fun readErrorMessage(state: MutableState<String>) = state.value

internal fun readEntry(state: MutableState<VocabularyEntry?>) = state.value

internal fun readPlayingUuid(state: MutableState<String?>) = state.value

internal fun readFlag(state: MutableState<Boolean>) = state.value

internal fun writeFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }

internal fun readText(state: MutableState<String>) = state.value

internal fun readDuration(state: MutableState<Long>) = state.value

internal fun writeDuration(state: MutableState<Long>, value: Long) { state.value = value }

internal fun readOptionalInt(state: MutableState<Int?>) = state.value

internal fun readAccessPolicy(state: MutableState<VocabularyAccessPolicy>) = state.value

internal fun readBatchPlaybackSettings(state: MutableState<VocabularyBatchPlaybackSettings>) = state.value

internal fun readHasNext(state: MutableState<Boolean>) = state.value

internal fun writeHasNext(state: MutableState<Boolean>, value: Boolean) { state.value = value }

internal fun readFilter(state: MutableState<VocabularyFilter>) = state.value

// Writers of the same states, and the names the other pieces of the screen read them by.
internal fun writeItems(state: MutableState<List<VocabularyEntry>>, value: List<VocabularyEntry>) { state.value = value }
/**
 * Writers replace the whole value; collections are never mutated in place, so a change is seen as
 * a new instance.
 */
internal fun writePage(state: MutableIntState, value: Int) { state.intValue = value }
internal fun writeErrorMessage(state: MutableState<String>, value: String) { state.value = value }
internal fun writeBackfillState(state: MutableState<VocabularyPaginationBackfillState>, value: VocabularyPaginationBackfillState) { state.value = value }
internal fun writeStats(state: MutableState<VocabularyStats>, value: VocabularyStats) { state.value = value }
internal fun writeStatsMap(state: MutableState<Map<String, VocabularyStats>>, value: Map<String, VocabularyStats>) { state.value = value }
internal fun writeCounter(state: MutableIntState, value: Int) { state.intValue = value }
internal fun writeKeySetA(state: MutableState<Set<VocabularyListCacheKey>>, value: Set<VocabularyListCacheKey>) { state.value = value }
internal fun writeKeySetB(state: MutableState<Set<VocabularyListCacheKey>>, value: Set<VocabularyListCacheKey>) { state.value = value }
internal fun writeKeySetC(state: MutableState<Set<VocabularyListCacheKey>>, value: Set<VocabularyListCacheKey>) { state.value = value }
internal fun writeSnapshots(state: MutableState<Map<VocabularyListCacheKey, VocabularyListSnapshot>>, value: Map<VocabularyListCacheKey, VocabularyListSnapshot>) { state.value = value }
internal fun writeFilter(state: MutableState<VocabularyFilter>, value: VocabularyFilter) { state.value = value }
/**
 * These later readers and writers, such as loadingKeys, loadingMoreKeys and setPendingKeys, have
 * the same bodies as the earlier ones; which state they touch depends only on the holder the
 * caller passes.
 */
internal fun readLoadingKeys(state: MutableState<Set<VocabularyListCacheKey>>) = state.value
internal fun writeLoadingKeys(state: MutableState<Set<VocabularyListCacheKey>>, value: Set<VocabularyListCacheKey>) { state.value = value }
internal fun readBackfillKeys(state: MutableState<Set<VocabularyListCacheKey>>) = state.value
internal fun readCacheKeySet(state: MutableState<Set<VocabularyListCacheKey>>) = state.value
internal fun readRequestGeneration(state: MutableIntState) = state.intValue
internal fun writeAccessPolicy(state: MutableState<VocabularyAccessPolicy>, value: VocabularyAccessPolicy) { state.value = value }
internal fun writeError(state: MutableState<String>, value: String) { state.value = value }
internal fun readStatsByCategory(state: MutableState<Map<String, VocabularyStats>>) = state.value
internal fun writeStatsByCategory(state: MutableState<Map<String, VocabularyStats>>, value: Map<String, VocabularyStats>) { state.value = value }
internal fun readSearchInput(state: MutableState<String>) = state.value
internal fun writeSearchInput(state: MutableState<String>, value: String) { state.value = value }
internal fun readMutatingUuid(state: MutableState<String>) = state.value
internal fun writeMutatingUuid(state: MutableState<String>, value: String) { state.value = value }
internal fun readMutationVersion(state: MutableIntState) = state.intValue
internal fun writeMutationVersion(state: MutableIntState, value: Int) { state.intValue = value }
internal fun writeDialogMessage(state: MutableState<String>, value: String) { state.value = value }
internal fun currentFilter(state: MutableState<VocabularyFilter>) = state.value
internal fun currentRequestId(state: MutableIntState) = state.intValue
internal fun loadingKeys(state: MutableState<Set<VocabularyListCacheKey>>) = state.value
internal fun loadingMoreKeys(state: MutableState<Set<VocabularyListCacheKey>>) = state.value
internal fun setLoadingKeys(state: MutableState<Set<VocabularyListCacheKey>>, value: Set<VocabularyListCacheKey>) { state.value = value }
internal fun setErrorMessage(state: MutableState<String>, value: String) { state.value = value }
internal fun cachedStats(state: MutableState<Map<String, VocabularyStats>>) = state.value
internal fun snapshotsByKey(state: MutableState<Map<VocabularyListCacheKey, VocabularyListSnapshot>>) = state.value
internal fun setSnapshotsByKey(state: MutableState<Map<VocabularyListCacheKey, VocabularyListSnapshot>>, value: Map<VocabularyListCacheKey, VocabularyListSnapshot>) { state.value = value }
internal fun paginationRefreshPendingKeys(state: MutableState<Set<VocabularyListCacheKey>>) = state.value
internal fun setPendingKeys(state: MutableState<Set<VocabularyListCacheKey>>, value: Set<VocabularyListCacheKey>) { state.value = value }
internal fun setAccessPolicy(state: MutableState<VocabularyAccessPolicy>, value: VocabularyAccessPolicy) { state.value = value }

/**
 * The constructor takes the filter second and the settings string third, so the arguments are
 * reordered. For example, cacheKey("3", "s", f) builds VocabularyListCacheKey("3", f, "s").
 */
internal fun cacheKey(reloadToken: String, settingsStored: String, filter: VocabularyFilter) =
    VocabularyListCacheKey(reloadToken, filter, settingsStored)

// Builds the cache key for the filter currently held in state.
internal fun activeCacheKey(reloadToken: String, settingsStored: String, filter: MutableState<VocabularyFilter>) =
    VocabularyListCacheKey(reloadToken, readFilter(filter), settingsStored)

/**
 * Reads the five holders into a new snapshot; the error field gets the raw error text.
 */
internal fun currentSnapshot(
    items: MutableState<List<VocabularyEntry>>,
    page: MutableIntState,
    hasNext: MutableState<Boolean>,
    errorMessage: MutableState<String>,
    backfillState: MutableState<VocabularyPaginationBackfillState>,
) = VocabularyListSnapshot(
    items = readItems(items),
    page = readPage(page),
    hasNext = readHasNext(hasNext),
    errorMessage = readErrorMessage(errorMessage),
    backfillState = readBackfillState(backfillState),
)

// Stops playback when the playing entry is no longer part of the list.
internal fun stopPlaybackIfNeeded(
    playbackController: VocabularyPlaybackController,
    playingEntryUuid: MutableState<String?>,
    items: List<VocabularyEntry>,
) {
    // When nothing is playing, the uuid is null and the controller is left untouched.
    val currentUuid = readPlayingUuid(playingEntryUuid) ?: return
    // Linear scan by uuid; an empty list makes none() true, so playback stops whenever an entry is
    // playing.
    if (items.none { it.uuid == currentUuid }) {
        playbackController.stop()
    }
}

/**
 * Writes a snapshot back into the five live holders, such as one cached for another filter.
 */
internal fun applySnapshot(
    items: MutableState<List<VocabularyEntry>>,
    page: MutableIntState,
    hasNext: MutableState<Boolean>,
    errorMessage: MutableState<String>,
    backfillState: MutableState<VocabularyPaginationBackfillState>,
    playbackController: VocabularyPlaybackController,
    playingEntryUuid: MutableState<String?>,
    snapshot: VocabularyListSnapshot,
) {
    writeItems(items, snapshot.items)
    writePage(page, snapshot.page)
    writeHasNext(hasNext, snapshot.hasNext)
    // The holder receives displayErrorMessage rather than the field currentSnapshot fills, so the
    // restored text is whatever that property yields.
    writeErrorMessage(errorMessage, snapshot.displayErrorMessage)
    writeBackfillState(backfillState, snapshot.backfillState)
    // The check runs last, against the restored items, so restoring a list that lacks the playing
    // entry stops it.
    stopPlaybackIfNeeded(playbackController, playingEntryUuid, snapshot.items)
}

/**
 * Stores the current snapshot in the snapshot map under makeKey().
 */
internal fun persistActiveSnapshot(
    makeKey: () -> VocabularyListCacheKey,
    snapshots: MutableState<Map<VocabularyListCacheKey, VocabularyListSnapshot>>,
    items: MutableState<List<VocabularyEntry>>,
    page: MutableIntState,
    hasNext: MutableState<Boolean>,
    errorMessage: MutableState<String>,
    backfillState: MutableState<VocabularyPaginationBackfillState>,
) {
    // Map plus pair yields a new map; an existing entry for the same key is replaced, and the
    // holder gets the new map. makeKey is called once per save.
    writeSnapshots(snapshots, readSnapshots(snapshots) + (makeKey() to currentSnapshot(items, page, hasNext, errorMessage, backfillState)))
}

/**
 * Builds the value VocabularyListRetainedStateStore keeps, from the current holders.
 */
internal fun retainedStateSnapshot(
    makeKey: () -> VocabularyListCacheKey,
    items: MutableState<List<VocabularyEntry>>,
    page: MutableIntState,
    hasNext: MutableState<Boolean>,
    errorMessage: MutableState<String>,
    backfillState: MutableState<VocabularyPaginationBackfillState>,
    filterButton: MutableState<VocabularyFilter>,
    snapshots: MutableState<Map<VocabularyListCacheKey, VocabularyListSnapshot>>,
    pendingReverseChecks: MutableState<Set<VocabularyListCacheKey>>,
    stats: MutableState<VocabularyStats>,
    statsMap: MutableState<Map<String, VocabularyStats>>,
    wheelCooldownUntil: MutableState<Long>,
): VocabularyListRetainedState {
    // One snapshot object serves as both the active snapshot and the map entry, so the two always
    // agree.
    val currentSnapshot = currentSnapshot(items, page, hasNext, errorMessage, backfillState)
    // The map here includes the current snapshot, but unlike persistActiveSnapshot the snapshots
    // holder itself is not written. handledMutationSerial is read from the Long holder passed as
    // wheelCooldownUntil.
    return VocabularyListRetainedState(
        filter = readFilter(filterButton),
        snapshot = currentSnapshot,
        snapshots = readSnapshots(snapshots) + (makeKey() to currentSnapshot),
        newestPageStaleKeys = readKeySetA(pendingReverseChecks),
        stats = readStats(stats),
        statsByCategory = readStatsMap(statsMap),
        handledMutationSerial = readDuration(wheelCooldownUntil),
    )
}

/**
 * Parameter names differ from retainedStateSnapshot's: loadedDetailKeys is stored as
 * newestPageStaleKeys, and scrollOffset is stored as handledMutationSerial.
 */
internal fun persistRetainedState(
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
) {
    // Saved under retainedCategoryUuid; clearRetainedState with the same string removes that
    // entry.
    VocabularyListRetainedStateStore.save(
        retainedCategoryUuid,
        retainedStateSnapshot(
            makeKey = currentCacheKey,
            items = items,
            page = page,
            hasNext = hasNext,
            errorMessage = errorMessage,
            backfillState = backfillState,
            filterButton = filter,
            snapshots = snapshots,
            pendingReverseChecks = loadedDetailKeys,
            stats = stats,
            statsMap = statsByCategory,
            wheelCooldownUntil = scrollOffset,
        )
    )
}

/**
 * Drops whatever state the store holds under that key.
 */
internal fun clearRetainedState(retainedStateKey: String) {
    VocabularyListRetainedStateStore.clear(retainedStateKey)
}

/**
 * Records stats for one uuid and mirrors them into the single stats holder when that uuid is the
 * selected one.
 */
internal fun storeStats(
    selectedEntryUuid: String?,
    statsMap: MutableState<Map<String, VocabularyStats>>,
    stats: MutableState<VocabularyStats>,
    value: VocabularyStats,
    uuid: String,
) {
    // Always updates the map, replacing any earlier value for the uuid.
    writeStatsMap(statsMap, readStatsMap(statsMap) + (uuid to value))
    // uuid is non-null, so a null selectedEntryUuid never matches. For example, with "a" selected,
    // storing stats for "b" changes only the map.
    if (uuid == selectedEntryUuid) {
        writeStats(stats, value)
    }
}

/**
 * Returns the list to an empty first-page state and stops playback unconditionally, unlike the
 * conditional stop in applySnapshot.
 */
internal fun resetListState(
    playbackController: VocabularyPlaybackController,
    reloadToken: MutableIntState,
    items: MutableState<List<VocabularyEntry>>,
    page: MutableIntState,
    hasNext: MutableState<Boolean>,
    backfillState: MutableState<VocabularyPaginationBackfillState>,
    stats: MutableState<VocabularyStats>,
    statsMap: MutableState<Map<String, VocabularyStats>>,
    errorMessage: MutableState<String>,
    snapshots: MutableState<Map<VocabularyListCacheKey, VocabularyListSnapshot>>,
    pendingReverseChecks: MutableState<Set<VocabularyListCacheKey>>,
    reverseCheckWaiters: MutableState<Set<VocabularyListCacheKey>>,
    activeReverseChecks: MutableState<Set<VocabularyListCacheKey>>,
) {
    // The counter is bumped first, for example from 4 to 5. Int addition wraps from Int.MAX_VALUE
    // to Int.MIN_VALUE without error.
    writeCounter(reloadToken, readCounter(reloadToken) + 1)
    writeItems(items, emptyList())
    // The page restarts at 1, not 0.
    writePage(page, 1)
    writeHasNext(hasNext, false)
    writeBackfillState(backfillState, VocabularyPaginationBackfillState())
    writeStats(stats, VocabularyStats())
    writeStatsMap(statsMap, emptyMap())
    writeErrorMessage(errorMessage, "")
    // Cached snapshots and all three key sets are emptied together, so no key or snapshot from
    // before the reset remains.
    writeSnapshots(snapshots, emptyMap())
    writeKeySetA(pendingReverseChecks, emptySet())
    writeKeySetB(reverseCheckWaiters, emptySet())
    writeKeySetC(activeReverseChecks, emptySet())
    // Stops playback even when nothing is playing.
    playbackController.stop()
}
