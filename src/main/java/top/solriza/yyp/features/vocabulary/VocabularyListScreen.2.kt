package top.solriza.yyp.features.vocabulary

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

private fun readItems(state: MutableState<List<VocabularyEntry>>) = state.value

private fun readStats(state: MutableState<VocabularyStats>) = state.value

private fun readStatsMap(state: MutableState<Map<String, VocabularyStats>>) = state.value

private fun readPage(state: MutableIntState) = state.intValue

private fun readBackfillState(state: MutableState<VocabularyPaginationBackfillState>) = state.value

private fun readSnapshots(state: MutableState<Map<VocabularyListCacheKey, VocabularyListSnapshot>>) = state.value

private fun readKeySetA(state: MutableState<Set<VocabularyListCacheKey>>) = state.value

private fun readKeySetB(state: MutableState<Set<VocabularyListCacheKey>>) = state.value

private fun readKeySetC(state: MutableState<Set<VocabularyListCacheKey>>) = state.value

internal fun readCounter(state: MutableIntState) = state.intValue

private fun readErrorMessage(state: MutableState<String>) = state.value

private fun readEntry(state: MutableState<VocabularyEntry?>) = state.value

private fun readPlayingUuid(state: MutableState<String?>) = state.value

private fun readFlag(state: MutableState<Boolean>) = state.value

private fun writeFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readText(state: MutableState<String>) = state.value

private fun readDuration(state: MutableState<Long>) = state.value

private fun writeDuration(state: MutableState<Long>, value: Long) { state.value = value }

private fun readOptionalInt(state: MutableState<Int?>) = state.value

private fun readAccessPolicy(state: MutableState<VocabularyAccessPolicy>) = state.value

private fun readBatchPlaybackSettings(state: MutableState<VocabularyBatchPlaybackSettings>) = state.value

private fun readHasNext(state: MutableState<Boolean>) = state.value

private fun writeHasNext(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readFilter(state: MutableState<VocabularyFilter>) = state.value

/**
 * The argument order differs from the constructor, which takes the filter second and the settings
 * third.
 */
private fun makeCacheKey(reloadToken: String, settingsStored: String, filter: VocabularyFilter) =
    VocabularyListCacheKey(reloadToken, filter, settingsStored)

// Builds the cache key for the filter currently held in state.
private fun activeCacheKey(reloadToken: String, settingsStored: String, filter: MutableState<VocabularyFilter>) =
    VocabularyListCacheKey(reloadToken, readFilter(filter), settingsStored)

private fun currentSnapshot(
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
private fun stopPlaybackIfNeeded(
    playbackController: VocabularyPlaybackController,
    playingEntryUuid: MutableState<String?>,
    items: List<VocabularyEntry>,
) {
    // Nothing plays, so there is nothing to stop.
    val currentUuid = readPlayingUuid(playingEntryUuid) ?: return
    // An empty list has no match, so playback stops.
    if (items.none { it.uuid == currentUuid }) {
        playbackController.stop()
    }
}

private fun applySnapshot(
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
    writeErrorMessage(errorMessage, snapshot.displayErrorMessage)
    writeBackfillState(backfillState, snapshot.backfillState)
    // This runs after the items are written and checks against the snapshot's items. Restoring an
    // empty snapshot stops any playback.
    stopPlaybackIfNeeded(playbackController, playingEntryUuid, snapshot.items)
}

private fun persistActiveSnapshot(
    makeKey: () -> VocabularyListCacheKey,
    snapshots: MutableState<Map<VocabularyListCacheKey, VocabularyListSnapshot>>,
    items: MutableState<List<VocabularyEntry>>,
    page: MutableIntState,
    hasNext: MutableState<Boolean>,
    errorMessage: MutableState<String>,
    backfillState: MutableState<VocabularyPaginationBackfillState>,
) {
    // A new map is assigned rather than the old one being changed, so state readers see the
    // update. An existing entry for the same key is overwritten.
    writeSnapshots(snapshots, readSnapshots(snapshots) + (makeKey() to currentSnapshot(items, page, hasNext, errorMessage, backfillState)))
}

private fun retainedStateSnapshot(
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
    // One snapshot serves as both the current snapshot and the map entry, so the two always agree.
    val currentSnapshot = currentSnapshot(items, page, hasNext, errorMessage, backfillState)
    return VocabularyListRetainedState(
        filter = readFilter(filterButton),
        currentSnapshot = currentSnapshot,
        visibleSnapshots = readSnapshots(snapshots) + (makeKey() to currentSnapshot),
        pendingReverseChecks = readKeySetA(pendingReverseChecks),
        stats = readStats(stats),
        totalAudioLengthStats = readStatsMap(statsMap),
        wheelCooldownUntil = readDuration(wheelCooldownUntil),
    )
}

private fun persistRetainedState(
    retainedStateKey: String,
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
) {
    VocabularyListRetainedStateStore.save(
        retainedStateKey,
        retainedStateSnapshot(
            makeKey = makeKey,
            items = items,
            page = page,
            hasNext = hasNext,
            errorMessage = errorMessage,
            backfillState = backfillState,
            filterButton = filterButton,
            snapshots = snapshots,
            pendingReverseChecks = pendingReverseChecks,
            stats = stats,
            statsMap = statsMap,
            wheelCooldownUntil = wheelCooldownUntil,
        )
    )
}

private fun clearRetainedState(retainedStateKey: String) {
    VocabularyListRetainedStateStore.clear(retainedStateKey)
}

private fun storeStats(
    selectedEntryUuid: String?,
    statsMap: MutableState<Map<String, VocabularyStats>>,
    stats: MutableState<VocabularyStats>,
    value: VocabularyStats,
    uuid: String,
) {
    // Stats are kept for every uuid, but only the selected entry's stats are shown. A null
    // selection never matches, because uuid is non-null.
    writeStatsMap(statsMap, readStatsMap(statsMap) + (uuid to value))
    if (uuid == selectedEntryUuid) {
        writeStats(stats, value)
    }
}

private fun resetListState(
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
    // The counter feeds the reload token used in cache keys, so bumping it first makes every key
    // built afterwards differ from the keys of snapshots taken before the reset.
    writeCounter(reloadToken, readCounter(reloadToken) + 1)
    writeItems(items, emptyList())
    // Page numbering restarts at 1 with no next page until a load sets it.
    writePage(page, 1)
    writeHasNext(hasNext, false)
    writeBackfillState(backfillState, VocabularyPaginationBackfillState())
    writeStats(stats, VocabularyStats())
    writeStatsMap(statsMap, emptyMap())
    writeErrorMessage(errorMessage, "")
    // All cached snapshots and reverse-check key sets are dropped, so nothing from before the
    // reset can be restored.
    writeSnapshots(snapshots, emptyMap())
    writeKeySetA(pendingReverseChecks, emptySet())
    writeKeySetB(reverseCheckWaiters, emptySet())
    writeKeySetC(activeReverseChecks, emptySet())
    // Playback stops unconditionally because the item list is now empty.
    playbackController.stop()
}
