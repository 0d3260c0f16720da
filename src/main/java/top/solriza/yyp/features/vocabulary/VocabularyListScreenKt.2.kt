/*
 * Connects the vocabulary list screen's actions to coroutine work and holds small setters for its
 * Compose state. Each launch helper receives a CoroutineScope plus the screen's state holders and
 * starts one suspend routine on that scope: loadInitialPage, loadIfNeeded, runSearch or
 * runEntryDelete. The caller returns at once, and the routine updates the shared state later. The
 * two "IfNeeded" helpers launch nothing while busy is true. Most other functions assign one value
 * to one MutableState or MutableIntState, so anything reading that state recomposes, and
 * saveBatchPlaybackSettings also writes the settings to a store.
 */
package top.solriza.yyp.features.vocabulary

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings

/**
 * The state holders arrive star-projected and are handed to loadInitialPage unchanged, in the
 * order that routine declares them. Many share the type MutableState<*>, so swapping two of them
 * would still compile and would only show up as the wrong state changing at runtime.
 */
@JvmName(name = "launchInitialLoad")
private fun launchInitialLoad(
    scope: CoroutineScope,
    onBack: () -> Unit,
    label: String,
    subtitle: String,
    session: AuthSession,
    service: VocabularyService,
    entries: MutableState<List<VocabularyEntry>?>,
    currentPage: MutableIntState,
    loading: MutableState<*>,
    error: MutableState<*>,
    stats: MutableState<*>,
    statsByLanguage: MutableState<*>,
    cacheSnapshots: MutableState<*>,
    cacheKeys: MutableState<*>,
    loadingCacheKeys: MutableState<*>,
    focusedIndex: MutableIntState,
    failedCacheKeys: MutableState<*>,
    total: MutableState<*>,
    previousPageBackfill: MutableState<*>,
    controller: VocabularyPlaybackController,
    updates: MutableState<*>,
    selectedUuid: MutableState<*>
) {
    // The launched job belongs to the given scope, so its lifetime follows that scope rather than
    // this function call.
    scope.launch {
        loadInitialPage(onBack, label, subtitle, session, service, entries, currentPage, loading, error, stats, statsByLanguage, cacheSnapshots, cacheKeys, loadingCacheKeys, focusedIndex, failedCacheKeys, total, previousPageBackfill, controller, updates, selectedUuid)
    }
}

/**
 * Here busy is a plain Boolean that the caller reads before calling. When it is true, nothing is
 * launched and no state is touched. Note that this helper takes service before session, the
 * reverse of launchInitialLoad, and keeps the order loadIfNeeded expects.
 */
@JvmName(name = "launchLoadIfNeeded")
private fun launchLoadIfNeeded(
    busy: Boolean,
    scope: CoroutineScope,
    onBack: () -> Unit,
    label: String,
    subtitle: String,
    service: VocabularyService,
    session: AuthSession,
    entries: MutableState<List<VocabularyEntry>?>,
    loading: MutableState<*>,
    error: MutableState<*>,
    currentPage: MutableIntState,
    stats: MutableState<*>,
    statsByLanguage: MutableState<*>,
    cacheSnapshots: MutableState<*>,
    cacheKeys: MutableState<*>,
    loadingCacheKeys: MutableState<*>,
    focusedIndex: MutableIntState,
    failedCacheKeys: MutableState<*>,
    controller: VocabularyPlaybackController,
    total: MutableState<*>,
    previousPageBackfill: MutableState<*>
) {
    // This check runs once, at call time. It is not repeated inside the coroutine.
    if (!busy) {
        scope.launch {
            loadIfNeeded(onBack, label, subtitle, service, session, entries, loading, error, currentPage, stats, statsByLanguage, cacheSnapshots, cacheKeys, loadingCacheKeys, focusedIndex, failedCacheKeys, controller, total, previousPageBackfill)
        }
    }
}

/**
 * This helper mirrors launchInitialLoad, with the same parameters in the same order, but starts
 * runSearch instead. Callers can switch between the two without reordering their arguments.
 */
@JvmName(name = "launchSearch")
private fun launchSearch(
    scope: CoroutineScope,
    onBack: () -> Unit,
    label: String,
    subtitle: String,
    session: AuthSession,
    service: VocabularyService,
    entries: MutableState<List<VocabularyEntry>?>,
    currentPage: MutableIntState,
    loading: MutableState<*>,
    error: MutableState<*>,
    stats: MutableState<*>,
    statsByLanguage: MutableState<*>,
    cacheSnapshots: MutableState<*>,
    cacheKeys: MutableState<*>,
    loadingCacheKeys: MutableState<*>,
    focusedIndex: MutableIntState,
    failedCacheKeys: MutableState<*>,
    total: MutableState<*>,
    previousPageBackfill: MutableState<*>,
    controller: VocabularyPlaybackController,
    updates: MutableState<*>,
    selectedUuid: MutableState<*>
) {
    scope.launch {
        runSearch(onBack, label, subtitle, session, service, entries, currentPage, loading, error, stats, statsByLanguage, cacheSnapshots, cacheKeys, loadingCacheKeys, focusedIndex, failedCacheKeys, total, previousPageBackfill, controller, updates, selectedUuid)
    }
}

/**
 * This is the guarded form of launchSearch. When busy is true it returns without launching, and
 * its parameter order follows searchIfNeeded rather than runSearch.
 */
@JvmName(name = "launchSearchIfNeeded")
private fun launchSearchIfNeeded(
    busy: Boolean,
    scope: CoroutineScope,
    onBack: () -> Unit,
    label: String,
    subtitle: String,
    service: VocabularyService,
    session: AuthSession,
    entries: MutableState<List<VocabularyEntry>?>,
    loading: MutableState<*>,
    error: MutableState<*>,
    currentPage: MutableIntState,
    stats: MutableState<*>,
    statsByLanguage: MutableState<*>,
    cacheSnapshots: MutableState<*>,
    cacheKeys: MutableState<*>,
    loadingCacheKeys: MutableState<*>,
    focusedIndex: MutableIntState,
    failedCacheKeys: MutableState<*>,
    controller: VocabularyPlaybackController,
    total: MutableState<*>,
    previousPageBackfill: MutableState<*>
) {
    if (!busy) {
        scope.launch {
            searchIfNeeded(onBack, label, subtitle, service, session, entries, loading, error, currentPage, stats, statsByLanguage, cacheSnapshots, cacheKeys, loadingCacheKeys, focusedIndex, failedCacheKeys, controller, total, previousPageBackfill)
        }
    }
}

@JvmName(name = "entryWordText")
@Composable
private fun entryWordText(entry: VocabularyEntry) {
    // The shown text is a localized resource formatted with entry.word as its single argument.
    Text(text = AppStrings.get(R.string.learning_vocabulary_list_screen_8952f746, entry.word))
}

@JvmName(name = "clearSelectionButton")
@Composable
private fun clearSelectionButton(
    selectedEntry: MutableState<VocabularyEntry?>,
    content: @Composable RowScope.() -> Unit
) {
    // Clearing the selection is the button's only effect, and the button is enabled in every case.
    TextButton(onClick = {
        setSelectedEntry(state = selectedEntry, entry = null)
    }, enabled = true, content = content)
}

@JvmName(name = "deleteEntryButton")
@Composable
private fun deleteEntryButton(
    entry: VocabularyEntry,
    scope: CoroutineScope,
    controller: VocabularyPlaybackController,
    service: VocabularyService,
    session: AuthSession,
    categoryFilter: MutableState<*>,
    label: String,
    languageFilter: MutableState<*>,
    stats: VocabularyStats,
    entries: MutableState<*>,
    onDismiss: () -> Unit,
    statsByLanguage: MutableState<*>,
    currentPage: MutableIntState,
    loading: MutableState<*>,
    error: MutableState<*>,
    selectedEntry: MutableState<VocabularyEntry?>,
    selectedUuid: MutableState<String?>,
    focusedIndex: MutableIntState,
    total: MutableState<*>,
    updates: MutableState<*>,
    cacheSnapshots: MutableState<*>,
    content: @Composable RowScope.() -> Unit
) {
    // stats is a plain VocabularyStats value rather than a state, so runEntryDelete receives
    // whatever value was captured when this button was composed.
    TextButton(onClick = {
        // Close the dialog and mark the entry as busy before the deletion runs.
        setSelectedEntry(state = selectedEntry, entry = null)
        setSelectedUuid(state = selectedUuid, uuid = entry.uuid)
        scope.launch {
            // The delete runs after both state writes above have finished, so when it starts the
            // selection is already cleared and selectedUuid holds entry.uuid.
            runEntryDelete(controller, service, session, entry, focusedIndex, stats, label, onDismiss, categoryFilter, languageFilter, entries, statsByLanguage, currentPage, loading, total, error, updates, cacheSnapshots, selectedUuid)
        }
    }, enabled = true, content = content)
}

@JvmName(name = "saveBatchPlaybackSettings")
private fun saveBatchPlaybackSettings(
    context: Context,
    batchSettings: MutableState<VocabularyBatchPlaybackSettings>,
    nextSettings: VocabularyBatchPlaybackSettings
) {
    // The settings are normalized once, so the in-memory state and the stored copy receive the
    // same value.
    val settings = nextSettings.normalized()
    // The state is updated before the save call, so the screen shows the new settings first.
    setBatchSettings(state = batchSettings, settings = settings)
    VocabularyBatchPlaybackSettingsStore.save(context, settings)
}

@JvmName(name = "setEntries")
private fun setEntries(
    state: MutableState<List<VocabularyEntry>?>,
    list: List<VocabularyEntry>?
) {
    // Readers of this state see null and an empty list as different values.
    state.value = list
}

@JvmName(name = "setFilter")
private fun setFilter(state: MutableState<VocabularyFilter?>, filter: VocabularyFilter?) {
    state.value = filter
}

@JvmName(name = "setStats")
private fun setStats(state: MutableState<VocabularyStats?>, stats: VocabularyStats?) {
    state.value = stats
}

@JvmName(name = "setStatsByLanguage")
private fun setStatsByLanguage(
    state: MutableState<Map<String?, VocabularyStats?>?>,
    map: Map<String?, VocabularyStats?>?
) {
    state.value = map
}

@JvmName(name = "setPageIndex")
private fun setPageIndex(state: MutableIntState, index: Int) {
    // Using intValue on a MutableIntState sets the number without boxing it.
    state.intValue = index
}

@JvmName(name = "setBackfillState")
private fun setBackfillState(
    state: MutableState<VocabularyPaginationBackfillState?>,
    backfill: VocabularyPaginationBackfillState?
) {
    state.value = backfill
}

@JvmName(name = "setCacheSnapshots")
private fun setCacheSnapshots(
    state: MutableState<Map<VocabularyListCacheKey?, VocabularyListSnapshot?>?>,
    map: Map<VocabularyListCacheKey?, VocabularyListSnapshot?>?
) {
    state.value = map
}

@JvmName(name = "setCacheKeys")
private fun setCacheKeys(
    state: MutableState<Set<VocabularyListCacheKey?>?>,
    set: Set<VocabularyListCacheKey?>?
) {
    // setCacheKeys, setLoadingKeys and setFailedKeys share one signature. Only the state object
    // passed in decides which key set changes.
    state.value = set
}

@JvmName(name = "setLoadingKeys")
private fun setLoadingKeys(
    state: MutableState<Set<VocabularyListCacheKey?>?>,
    set: Set<VocabularyListCacheKey?>?
) {
    state.value = set
}

@JvmName(name = "setFailedKeys")
private fun setFailedKeys(
    state: MutableState<Set<VocabularyListCacheKey?>?>,
    set: Set<VocabularyListCacheKey?>?
) {
    state.value = set
}

@JvmName(name = "setSelectedUuid")
private fun setSelectedUuid(state: MutableState<String?>, uuid: String?) {
    // setSelectedUuid(null) clears the marker that deleteEntryButton sets before a deletion.
    state.value = uuid
}

@JvmName(name = "setFocusedIndex")
private fun setFocusedIndex(state: MutableIntState, index: Int) {
    // This setter has the same body as setPageIndex. Only the state object passed in decides
    // whether the focus or the page number changes.
    state.intValue = index
}

@JvmName(name = "setPendingQuery")
private fun setPendingQuery(state: MutableState<String?>, query: String?) {
    state.value = query
}

@JvmName(name = "setSearchQuery")
private fun setSearchQuery(state: MutableState<String?>, query: String?) {
    // The setters for the pending and the active query are identical, so the caller decides which
    // of the two query states is written.
    state.value = query
}

@JvmName(name = "setSelectedEntry")
private fun setSelectedEntry(
    state: MutableState<VocabularyEntry?>,
    entry: VocabularyEntry?
) {
    // Passing null here clears the selection, which is what clearSelectionButton and
    // deleteEntryButton do on click.
    state.value = entry
}

@JvmName(name = "setPreviewEntry")
private fun setPreviewEntry(
    state: MutableState<VocabularyEntry?>,
    entry: VocabularyEntry?
) {
    state.value = entry
}

@JvmName(name = "setLanguageFilter")
private fun setLanguageFilter(state: MutableState<String?>, filter: String?) {
    state.value = filter
}

@JvmName(name = "setCategoryFilter")
private fun setCategoryFilter(state: MutableState<String?>, filter: String?) {
    state.value = filter
}

@JvmName(name = "setTotal")
private fun setTotal(state: MutableState<Int?>, total: Int?) {
    // Null is stored as-is, so readers must handle a missing total separately from zero.
    state.value = total
}

@JvmName(name = "setAccessPolicy")
private fun setAccessPolicy(
    state: MutableState<VocabularyAccessPolicy?>,
    policy: VocabularyAccessPolicy?
) {
    state.value = policy
}

@JvmName(name = "setMessage")
private fun setMessage(state: MutableState<String?>, message: String?) {
    state.value = message
}

@JvmName(name = "currentNotebookEvent")
private fun currentNotebookEvent(state: State<VocabularyNotebookMutationEvent?>): VocabularyNotebookMutationEvent? {
    // Reading value during composition subscribes the caller, so it recomposes when a new mutation
    // event is posted.
    return state.value
}

@JvmName(name = "setBatchSettings")
private fun setBatchSettings(
    state: MutableState<VocabularyBatchPlaybackSettings>,
    settings: VocabularyBatchPlaybackSettings
) {
    // This setter only writes to memory. Persisting the settings is done in
    // saveBatchPlaybackSettings, after normalization.
    state.value = settings
}
