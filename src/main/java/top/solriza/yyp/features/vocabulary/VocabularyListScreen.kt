/*
 * Shows a vocabulary list for one category or search keyword. The list's items, filter, stats and
 * per-filter snapshots live in Compose state, seeded from a retained store keyed by session,
 * category and keyword. Loading runs in an effect keyed on the session and query. It runs again
 * whenever the notebook mutation bus publishes a serial newer than the last handled one. The state
 * holders are handed to top-level helpers such as reload, loadMore, activateFilter and
 * persistRetainedState, which read and write them directly, so these holders are the shared state
 * between screen and helpers. Batch audio goes through one VocabularyPlaybackController whose
 * callbacks write the playing and progress state, and which is released when the screen leaves
 * composition.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.features.learningbasics.LearningLanguageEffect

private const val VocabularyListPageSize = 20

private val VocabularyListBackground: Color
    /**
     * Read through a composable getter, so the colour is resolved from VocabularyColors at each
     * composition rather than once.
     */
    @Composable get() = VocabularyColors.pageBackground

@Composable
fun VocabularyListScreen(session: AuthSession?, initialCategory: String, initialName: String, initialKeyword: String = "", onBack: () -> Unit, onOpenAdd: (String, String, String) -> Unit, onOpenSearch: (String) -> Unit, service: VocabularyService = remember { VocabularyService() }) {
    // Remembered against the raw argument, so the trimmed id is only recomputed when
    // initialCategory itself changes.
    val safeCategoryUuid = remember(initialCategory) { initialCategory.trim() }
    // Trimmed and capped at ten characters, e.g. "  photosynthesis " becomes "photosynth"; this
    // capped value, not the raw argument, feeds the cache keys and queries.
    val safeSearchKeyword = remember(initialKeyword) { initialKeyword.trim().take(10) }
    // Browsing opens on unmastered words, while a search opens on all words so matches of either
    // status are listed.
    val initialFilter = if (safeSearchKeyword.isBlank()) VocabularyFilter.UNMASTERED else VocabularyFilter.ALL
    // A blank id or "ALL" in any case gets the all-words title, "UNCATEGORIZED" gets its own
    // title, and any other id shows initialName unchanged.
    val pageTitle = when {
        safeCategoryUuid.isBlank() || safeCategoryUuid.equals("ALL", ignoreCase = true) -> AppStrings.get(R.string.learning_vocabulary_list_screen_37bff1e5)
        safeCategoryUuid.equals("UNCATEGORIZED", ignoreCase = true) -> AppStrings.get(R.string.learning_vocabulary_components_b28f13ea)
        else -> initialName
    }
    // Only the top bar uses the search title; pageTitle is what the edit and add screens still
    // receive.
    val displayTitle = if (safeSearchKeyword.isBlank()) pageTitle else AppStrings.get(R.string.learning_vocabulary_list_screen_2f17ec14)
    // Same test as the first pageTitle branch, so the title and the all-category layout flag
    // always agree.
    val allCategory = safeCategoryUuid.isBlank() || safeCategoryUuid.equals("ALL", ignoreCase = true)
    val sessionKey = session?.openid
    val listCacheKey = remember(sessionKey, safeCategoryUuid, safeSearchKeyword) { VocabularyListRetainedStateStore.key(session?.openid, safeCategoryUuid, safeSearchKeyword) }
    // Read from the bus's current value without subscribing, only to decide below whether the
    // restored state is behind.
    val currentMutationSerial = VocabularyNotebookMutationBus.events.value.serial
    val restoredState = remember(listCacheKey) { VocabularyListRetainedStateStore.read(listCacheKey) }
    // True when the retained state was saved before the latest mutation, e.g. restored serial 3
    // while the bus is at 5.
    val restoredStateStillNeedsMutationApply = restoredState != null && restoredState.handledMutationSerial < currentMutationSerial
    // These holders are remembered per listCacheKey, so a new session, category or keyword drops
    // them and reseeds from the store or from defaults.
    val items = remember(listCacheKey) { mutableStateOf(restoredState?.snapshot?.items ?: emptyList()) }
    val filter = remember(listCacheKey) { mutableStateOf(restoredState?.filter ?: initialFilter) }
    val stats = remember(listCacheKey) { mutableStateOf(restoredState?.stats ?: VocabularyStats()) }
    val statsByCategory = remember(listCacheKey) { mutableStateOf(restoredState?.statsByCategory ?: emptyMap()) }
    val page = remember(listCacheKey) { mutableIntStateOf(restoredState?.snapshot?.page ?: 1) }
    val hasNext = remember(listCacheKey) { mutableStateOf(restoredState?.snapshot?.hasNext ?: false) }
    val backfillState = remember(listCacheKey) { mutableStateOf(restoredState?.snapshot?.backfillState ?: VocabularyPaginationBackfillState()) }
    val listSnapshots = remember(listCacheKey) { mutableStateOf(restoredState?.snapshots ?: emptyMap()) }
    val mutationStaleKeys = remember(listCacheKey) { mutableStateOf(restoredState?.newestPageStaleKeys ?: emptySet()) }
    // Not keyed by listCacheKey; it holds the cache keys with a request in flight, and isLoading
    // below only checks the active key.
    val loadingKeys = remember { mutableStateOf(emptySet<VocabularyListCacheKey>()) }
    val loadingMoreKeys = remember { mutableStateOf(emptySet<VocabularyListCacheKey>()) }
    // An empty string means no row is busy; a delete sets it to the entry's uuid before its
    // coroutine starts.
    val busyEntryUuid = remember { mutableStateOf("") }
    // The search box text is cleared whenever the list key changes.
    val searchInput = remember(listCacheKey) { mutableStateOf("") }
    val mutationVersion = remember { mutableIntStateOf(0) }
    val errorMessage = remember { mutableStateOf("") }
    LearningLanguageEffect { errorMessage.value = "" }
    val noticeMessage = remember { mutableStateOf("") }
    LearningLanguageEffect { noticeMessage.value = "" }
    val deletingEntry = remember { mutableStateOf<VocabularyEntry?>(null) }
    val editingEntry = remember { mutableStateOf<VocabularyEntry?>(null) }
    val playingUuid = remember { mutableStateOf<String?>(null) }
    val progressUuid = remember { mutableStateOf<String?>(null) }
    val progressIndex = remember { mutableStateOf<Int?>(null) }
    // Starts as non-VIP, so auto-scroll and the unlimited batch stay off until a helper replaces
    // this policy.
    val accessPolicy = remember(listCacheKey) { mutableStateOf(VocabularyAccessPolicy(false)) }
    val batchPlaying = remember { mutableStateOf(false) }
    val showPlaybackSettings = remember { mutableStateOf(false) }
    val batchNotice = remember(listCacheKey) { mutableStateOf(false) }
    val batchMessage = remember(listCacheKey) { mutableStateOf("") }
    // A fresh list starts at the current serial, so mutations published before it opened are never
    // replayed. A restored list starts at its saved serial, so newer mutations are applied by the
    // effect below.
    val lastHandledMutationSerial = remember(listCacheKey) { mutableStateOf(if (restoredState != null) restoredState.handledMutationSerial else currentMutationSerial) }
    val mutationEvent = VocabularyNotebookMutationBus.events.collectAsState()
    // A category-specific entry wins; the overall stats are used only when the map has none for
    // this category.
    val visibleStats = statsByCategory.value[safeCategoryUuid] ?: stats.value
    // One scroll state per filter, so switching tabs keeps each tab's position; the scroll states
    // are recreated when the list key changes.
    val directoryListStates = remember(listCacheKey) {
        mapOf(
            VocabularyFilter.ALL to LazyListState(),
            VocabularyFilter.UNMASTERED to LazyListState(),
            VocabularyFilter.MASTERED to LazyListState()
        )
    }
    val directoryGridStates = remember(listCacheKey) {
        mapOf(
            VocabularyFilter.ALL to LazyGridState(),
            VocabularyFilter.UNMASTERED to LazyGridState(),
            VocabularyFilter.MASTERED to LazyGridState()
        )
    }
    // A lambda, so helpers compute the key after they change filter.value, as the Added branch
    // below does when it switches to UNMASTERED before reloading.
    val activeCacheKey = { cacheKey(safeCategoryUuid, safeSearchKeyword, filter.value) }
    val activeKey = activeCacheKey()
    val isLoading = activeKey in loadingKeys.value
    val isLoadingMore = activeKey in loadingMoreKeys.value
    val context = LocalContext.current
    val playbackSettings = remember { mutableStateOf(VocabularyBatchPlaybackSettingsStore.read(context)) }
    // Widths of 600dp and above use the grid-based master-detail layout, which also changes the
    // auto-scroll index below.
    val useMasterDetailLayout = LocalConfiguration.current.screenWidthDp >= 600
    val activePlaybackSettings = playbackSettings.value.applyingAccess(accessPolicy.value.isVip)
    val coroutineScope = rememberCoroutineScope()
    // Created once for the screen's lifetime, not per list key; its three callbacks write the
    // playing row, the segment progress and notices.
    val playback = remember {
        VocabularyPlaybackController(
            context,
            { uuid ->
                playingUuid.value = uuid
                // A null uuid ends playback, so progress and the batch flag are cleared and the
                // bottom bar shows stopped.
                if (uuid == null) {
                    progressUuid.value = null
                    progressIndex.value = null
                    batchPlaying.value = false
                }
            },
            { uuid, index ->
                progressUuid.value = uuid
                progressIndex.value = index
            },
            { message -> noticeMessage.value = message }
        )
    }
    // A restored state that still has an unapplied notebook mutation is written back on every composition.
    SideEffect {
        if (restoredStateStillNeedsMutationApply) {
            persistRetainedState(listCacheKey, activeCacheKey, items, page, hasNext, errorMessage, backfillState, filter, listSnapshots, mutationStaleKeys, stats, statsByCategory, lastHandledMutationSerial)
        }
    }
    // Runs on entry and whenever the openid, category or keyword changes. An absent or invalid
    // session wipes both the live and the retained state.
    LaunchedEffect(session?.openid, safeCategoryUuid, safeSearchKeyword) {
        if (session == null || !session.isValid) {
            resetListState(playback, mutationVersion, items, page, hasNext, backfillState, stats, statsByCategory, errorMessage, listSnapshots, mutationStaleKeys, loadingKeys, loadingMoreKeys)
            clearRetainedState(listCacheKey)
            return@LaunchedEffect
        }
        // A restored state that is behind is kept as is; the mutation effect applies the pending
        // change, because lastHandledMutationSerial still holds the older saved serial.
        if (restoredStateStillNeedsMutationApply) return@LaunchedEffect
        // Otherwise any restored content is reset and the first page is fetched again.
        resetListState(playback, mutationVersion, items, page, hasNext, backfillState, stats, statsByCategory, errorMessage, listSnapshots, mutationStaleKeys, loadingKeys, loadingMoreKeys)
        reload(activeCacheKey, safeCategoryUuid, safeSearchKeyword, session, service, filter, mutationVersion, loadingKeys, loadingMoreKeys, errorMessage, statsByCategory, accessPolicy, listSnapshots, items, page, hasNext, backfillState, mutationStaleKeys, playback, playingUuid, stats)
    }
    // Keyed on the serial, so each new publish restarts this effect.
    LaunchedEffect(mutationEvent.value.serial) {
        // Serials at or below the last handled one are ignored, e.g. a recomposition that still
        // sees serial 5 after 5 was handled.
        if (mutationEvent.value.serial <= lastHandledMutationSerial.value) return@LaunchedEffect
        // Marked as handled before the session check, so a mutation seen while signed out is not
        // applied later.
        lastHandledMutationSerial.value = mutationEvent.value.serial
        if (session == null || !session.isValid) return@LaunchedEffect
        if (mutationEvent.value.mutation == VocabularyNotebookMutation.Added) {
            // A search list cannot tell where the new word falls, so it only reloads.
            if (safeSearchKeyword.isNotBlank()) {
                reload(activeCacheKey, safeCategoryUuid, safeSearchKeyword, session, service, filter, mutationVersion, loadingKeys, loadingMoreKeys, errorMessage, statsByCategory, accessPolicy, listSnapshots, items, page, hasNext, backfillState, mutationStaleKeys, playback, playingUuid, stats)
                return@LaunchedEffect
            }
            // The current filter's snapshot is saved first. The view then switches to UNMASTERED
            // and shows its cached snapshot, or an empty one, until the reload finishes.
            if (filter.value != VocabularyFilter.UNMASTERED) {
                persistActiveSnapshot(activeCacheKey, listSnapshots, items, page, hasNext, errorMessage, backfillState)
                filter.value = VocabularyFilter.UNMASTERED
                val cached = listSnapshots.value[cacheKey(safeCategoryUuid, safeSearchKeyword, VocabularyFilter.UNMASTERED)]
                applySnapshot(items, page, hasNext, errorMessage, backfillState, playback, playingUuid, cached ?: VocabularyListSnapshot.Empty)
            }
            // The ALL list is marked stale because it also holds the added word; the reload gets a
            // trailing true flag that the other reloads omit.
            val allKey = cacheKey(safeCategoryUuid, safeSearchKeyword, VocabularyFilter.ALL)
            mutationStaleKeys.value = mutationStaleKeys.value + allKey
            reload(activeCacheKey, safeCategoryUuid, safeSearchKeyword, session, service, filter, mutationVersion, loadingKeys, loadingMoreKeys, errorMessage, statsByCategory, accessPolicy, listSnapshots, items, page, hasNext, backfillState, mutationStaleKeys, playback, playingUuid, stats, true)
        } else {
            reload(activeCacheKey, safeCategoryUuid, safeSearchKeyword, session, service, filter, mutationVersion, loadingKeys, loadingMoreKeys, errorMessage, statsByCategory, accessPolicy, listSnapshots, items, page, hasNext, backfillState, mutationStaleKeys, playback, playingUuid, stats)
        }
    }
    DisposableEffect(playback) { onDispose { playback.release() } }
    // Auto-scroll applies only during batch playback, for VIP users, with the setting on; a null
    // playing uuid ends the effect at once.
    LaunchedEffect(playingUuid.value, batchPlaying.value, activePlaybackSettings.autoScrollPlayingRow, accessPolicy.value.isVip) {
        val playingItemUuid = playingUuid.value ?: return@LaunchedEffect
        if (!batchPlaying.value || !accessPolicy.value.isVip || !activePlaybackSettings.autoScrollPlayingRow) return@LaunchedEffect
        val dataIndex = items.value.indexOfFirst { item -> item.uuid == playingItemUuid }
        if (dataIndex >= 0) {
            // The grid target is one past the data index while the list uses the index itself,
            // e.g. data row 4 scrolls the grid to item 5 and the list to item 4.
            if (useMasterDetailLayout) directoryGridStates.getValue(filter.value).animateScrollToItem(dataIndex + 1)
            else directoryListStates.getValue(filter.value).animateScrollToItem(dataIndex)
        }
    }

    val currentEditingEntry = editingEntry.value
    // While an entry is being edited, the edit screen replaces the list and the dialogs. Saving
    // publishes Changed, which the mutation effect above handles with a plain reload.
    if (currentEditingEntry != null) {
        VocabularyEditScreen(session, currentEditingEntry, pageTitle, { editingEntry.value = null }, {
            editingEntry.value = null
            VocabularyNotebookMutationBus.publish(VocabularyNotebookMutation.Changed)
        }, service)
        return
    }
    Scaffold(containerColor = VocabularyListBackground, topBar = {
        VocabularyListTopBar(title = displayTitle, batchNotice = batchNotice.value, onBack = onBack, onAdd = {
            openAdd(onOpenAdd, pageTitle, listCacheKey, activeCacheKey, items, page, hasNext, errorMessage, backfillState, filter, listSnapshots, mutationStaleKeys, stats, statsByCategory, lastHandledMutationSerial, safeCategoryUuid, safeSearchKeyword)
        })
    }, bottomBar = {
        VocabularyBatchPlaybackBar(itemCount = items.value.size, settings = playbackSettings.value, isPlaying = batchPlaying.value, isVip = accessPolicy.value.isVip, onTogglePlayback = {
            if (batchPlaying.value) {
                playback.stop()
            } else {
                // Set before startBatch and reverted when it reports that nothing started, so the
                // bar never stays in the playing state by mistake.
                batchPlaying.value = true
                // Unpaid users play only the first entries (vocabularyBatchPlaybackLimit).
                val started = playback.startBatch(
                    items.value,
                    activePlaybackSettings.repeatCount,
                    (activePlaybackSettings.pauseSeconds * 1000).toLong(),
                    vocabularyBatchPlaybackLimit(accessPolicy.value.isVip)
                )
                if (!started) batchPlaying.value = false
            }
        }, onSettings = { showPlaybackSettings.value = true })
    }) { padding ->
        VocabularyDirectoryContent(
            padding = padding,
            items = items.value,
            filter = filter.value,
            stats = visibleStats,
            isAllCategory = allCategory,
            isLoading = isLoading,
            isLoadingMore = isLoadingMore,
            hasNext = hasNext.value,
            errorMessage = errorMessage.value,
            playingUuid = playingUuid.value,
            listState = directoryListStates.getValue(filter.value),
            gridState = directoryGridStates.getValue(filter.value),
            searchKeyword = safeSearchKeyword,
            searchText = searchInput.value,
            onSearchTextChange = { text -> searchInput.value = text },
            onOpenSearch = {
                submitSearch(onOpenSearch, searchInput, listCacheKey, activeCacheKey, items, page, hasNext, errorMessage, backfillState, filter, listSnapshots, mutationStaleKeys, stats, statsByCategory, lastHandledMutationSerial)
            },
            mutatingUuid = busyEntryUuid.value,
            activeSegmentKey = progressUuid.value,
            activeSegmentIndex = progressIndex.value,
            showPinyin = activePlaybackSettings.showPinyin,
            onFilter = { nextFilter ->
                activateFilter(coroutineScope, filter, activeCacheKey, listSnapshots, items, page, hasNext, errorMessage, backfillState, safeCategoryUuid, safeSearchKeyword, mutationStaleKeys, playback, playingUuid, session, service, mutationVersion, loadingKeys, loadingMoreKeys, statsByCategory, accessPolicy, stats, nextFilter)
            },
            onRetry = {
                coroutineScope.launch {
                    // Retry runs the same full reload as the initial load, for the current filter.
                    reload(activeCacheKey, safeCategoryUuid, safeSearchKeyword, session, service, filter, mutationVersion, loadingKeys, loadingMoreKeys, errorMessage, statsByCategory, accessPolicy, listSnapshots, items, page, hasNext, backfillState, mutationStaleKeys, playback, playingUuid, stats)
                }
            },
            onAdd = { word ->
                openAdd(onOpenAdd, pageTitle, listCacheKey, activeCacheKey, items, page, hasNext, errorMessage, backfillState, filter, listSnapshots, mutationStaleKeys, stats, statsByCategory, lastHandledMutationSerial, safeCategoryUuid, word)
            },
            onPlay = { entry -> playback.toggle(entry) },
            onSegmentPlay = { entry, index, segment -> playback.toggleSegment(entry.uuid, entry.word, index, segment) },
            onStatusChange = { entry, status ->
                updateEntryStatus(coroutineScope, busyEntryUuid, service, session, mutationVersion, visibleStats, safeCategoryUuid, activeCacheKey, playback, statsByCategory, stats, listSnapshots, items, page, hasNext, errorMessage, backfillState, filter, playingUuid, noticeMessage, entry, status)
            },
            onEdit = { entry -> editingEntry.value = entry },
            onDelete = { entry -> deletingEntry.value = entry },
            onLoadMore = {
                val activeSession = session
                if (activeSession != null) {
                    // Loading more needs a session, so taps with a null session do nothing.
                    coroutineScope.launch {
                        loadMore(activeCacheKey, safeCategoryUuid, safeSearchKeyword, service, activeSession, filter, listSnapshots, items, page, hasNext, errorMessage, backfillState, loadingMoreKeys, loadingKeys, mutationVersion, accessPolicy, playback, playingUuid, noticeMessage)
                    }
                }
            }
        )
    }
    if (deletingEntry.value != null) {
        // Captured into a local, so the confirm handler still deletes this entry after
        // deletingEntry is cleared.
        val activeDeleteEntry = deletingEntry.value ?: return
        AlertDialog(onDismissRequest = { deletingEntry.value = null }, confirmButton = {
            VocabularyDeleteConfirmButton {
                deletingEntry.value = null
                // The dialog closes before the session check, so with no session the tap only
                // dismisses it.
                val activeSession = session ?: return@VocabularyDeleteConfirmButton
                // Marked busy right away so the row shows as mutating; deleteAction receives the
                // same holder so it can clear it.
                busyEntryUuid.value = activeDeleteEntry.uuid
                coroutineScope.launch {
                    deleteAction(playback, service, activeSession, activeDeleteEntry, mutationVersion, visibleStats, safeCategoryUuid, activeCacheKey, statsByCategory, stats, listSnapshots, items, page, hasNext, errorMessage, backfillState, playingUuid, noticeMessage, busyEntryUuid)
                }
            }
        }, dismissButton = {
            VocabularyDeleteCancelButton { deletingEntry.value = null }
        }, title = {
            VocabularyDeleteDialogTitle()
        }, text = {
            VocabularyDeleteDialogText(activeDeleteEntry)
        })
    }
    // The notice dialog appears whenever the message is non-blank, and dismissing it blanks the
    // message again.
    if (noticeMessage.value.isNotBlank()) {
        VocabularyMessageDialog(AppStrings.get(R.string.learning_crat_test_screen_93564a7c), noticeMessage.value, { noticeMessage.value = "" })
    }
    if (showPlaybackSettings.value) {
        // New settings update the in-memory state and are also saved to the store, so the next
        // screen reads them on creation.
        VocabularyBatchPlaybackSettingsSheet(playbackSettings.value, accessPolicy.value.isVip, { settings ->
            playbackSettings.value = settings
            VocabularyBatchPlaybackSettingsStore.save(context, settings)
        }, {
            // The sheet's second callback only raises a fixed notice; it does not change the
            // settings.
            noticeMessage.value = AppStrings.get(R.string.learning_vocabulary_list_screen_3232e0db)
        }, { showPlaybackSettings.value = false })
    }
}
