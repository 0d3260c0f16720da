/*
 * Renders the vocabulary list and picks a wide grid layout or a compact list layout from the
 * available width. Both layouts get the same data and callbacks, and only their scroll state type
 * differs. The search text is held locally and copied from the parent's query while in Searched
 * mode. It goes back to the parent only through runSearch. The ackEntry and prepareEntry
 * parameters each start a one-shot effect keyed by the entry's uuid: one acknowledges the entry
 * through VocabularyService, the other selects it for editing.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.solriza.yyp.core.auth.AuthSession

@Composable
fun VocabularyListScreen(
    session: AuthSession,
    stats: VocabularyStats,
    query: String,
    onQueryChange: (String) -> Unit,
    loading: Boolean,
    loadingPage: Boolean,
    pendingVerifyId: String?,
    error: String?,
    message: String?,
    refreshLabel: String,
    accountLabel: String,
    onRefresh: () -> Unit,
    onDismissPin: () -> Unit,
    onShareExport: () -> Unit,
    onClearCache: () -> Unit,
    onBack: () -> Unit,
    onPinVerified: () -> Unit,
    onQuerySubmit: (String) -> Unit,
    settings: VocabularyBatchPlaybackSettings,
    controller: VocabularyPlaybackController,
    api: CantoneseDictApi,
    ackEntry: VocabularyEntry? = null,
    prepareEntry: VocabularyEntry? = null,
    onEditEntry: (VocabularyEntry) -> Unit = {},
    onDeleteEntry: (VocabularyEntry) -> Unit = {},
    onAckSeen: (VocabularyEntry) -> Unit = {},
) {
    val scope = rememberCoroutineScope()
    // The filter starts at Searched and, being saveable, survives recreation. That is why the
    // first-run check below can find it already set.
    val filter = rememberSaveable { mutableStateOf(VocabularyFilter.Searched) }
    val quickFilterMenuExpanded = rememberSaveable { mutableStateOf(false) }
    // This starts empty and is filled from the parent query by the effects below. It is saveable,
    // so typed text survives recreation.
    val localQuery = rememberSaveable { mutableStateOf("") }

    // Submit once when entering search mode with a prefilled query.
    LaunchedEffect(Unit) {
        if (filter.value == VocabularyFilter.Searched && query.isNotBlank()) {
            localQuery.value = query
            pushQueryToParent(onQueryChange, onQuerySubmit, query)
        }
    }

    // This runs again whenever the filter or the parent query changes. In Searched mode a parent
    // query change overwrites whatever the user had typed locally.
    LaunchedEffect(filter.value, query) {
        if (filter.value == VocabularyFilter.Searched) {
            localQuery.value = query
        }
    }

    // Returns without effect when canRunSearch rejects the text. Otherwise it hands the text to
    // handleSearchAction in Submit mode, which reaches the parent through pushQueryToParent. The
    // filter switches to Searched only when that call returns true.
    fun runSearch() {
        if (!canRunSearch(localQuery.value)) return
        if (
            !handleSearchAction(
                filter = filter,
                mode = VocabularySearchMode.Submit,
                currentQuery = localQuery.value,
                pushQueryToParent = { value -> pushQueryToParent(onQueryChange, onQuerySubmit, value) },
                submitQuery = {},
            )
        ) return
        filter.value = VocabularyFilter.Searched
    }

    // Each filter value gets its own scroll state, so switching filters brings back that filter's
    // earlier position. The associateWith walks the enum entries in a fixed order, which keeps the
    // remembered states in the same positions on every recomposition.
    val gridStates = VocabularyFilter.entries.associateWith { rememberLazyGridState() }
    val listStates = VocabularyFilter.entries.associateWith { rememberLazyListState() }
    val selectedEntry = remember { mutableStateOf<VocabularyEntry?>(null) }

    // Keyed on controller, so the same lambda instance reaches the layouts until a different
    // controller is passed in.
    val onSegmentAction: (VocabularyEntry, Int, VocabularySegment) -> Unit =
        remember(controller) {
            { entry, index, segment ->
                controller.toggleSegment(entry.uuid, entry.word, index, segment)
            }
        }
    val service = remember { VocabularyService(api) }

    // Plain remember, unlike the filter and query, so this list state resets on recreation. The
    // entries stay empty until reloadEntries runs, and only selectFilter calls it.
    val entries = remember { mutableStateOf<List<VocabularyEntry>>(emptyList()) }
    val canLoadMore = remember { mutableStateOf(false) }
    val listError = remember { mutableStateOf<String?>(null) }
    val expandedEntryId = remember { mutableStateOf<String?>(null) }
    val currentEntryId = remember { mutableStateOf<String?>(null) }
    val currentSegmentIndex = remember { mutableStateOf<Int?>(null) }
    val playingEntryId = remember { mutableStateOf<String?>(null) }

    // This fires again only when the uuid changes, and a null entry or a disabled session does
    // nothing. Only a successful outcome calls onAckSeen, while verify-required and error outcomes
    // are dropped.
    LaunchedEffect(ackEntry?.uuid) {
        val entry = ackEntry ?: return@LaunchedEffect
        if (!session.enabled) return@LaunchedEffect
        val outcome = service.ackSeen(session, entry, stats)
        routeVocabularyActionOutcome(
            outcome = outcome,
            onSuccess = { onAckSeen(entry) },
            onVerifyRequired = {},
            onError = {},
        )
    }

    val entryState = remember { mutableStateOf<VocabularyEntry?>(null) }

    // Does the same as openEntry, but is driven by the parameter rather than a tap.
    LaunchedEffect(prepareEntry?.uuid) {
        val entry = prepareEntry ?: return@LaunchedEffect
        selectedEntry.value = entry
        onEditEntry(entry)
    }

    // Replaces the list with pageOf's result for the current filter and clears any list error.
    fun reloadEntries() {
        val page = pageOf(session, stats, filter.value)
        entries.value = page.entries
        canLoadMore.value = page.canLoadMore
        listError.value = null
    }

    // The filter is set before reloading so that pageOf reads the new value.
    fun selectFilter(next: VocabularyFilter) {
        filter.value = next
        reloadEntries()
    }

    fun openEntry(entry: VocabularyEntry) {
        selectedEntry.value = entry
        onEditEntry(entry)
    }

    // Marks the entry as playing before starting playback in this composable's scope, and passes
    // startIndex through unchanged.
    fun playEntry(entry: VocabularyEntry, startIndex: Int) {
        playingEntryId.value = entry.uuid
        service.play(scope, session, entry, stats, startIndex)
    }

    // Playback counts as active only while repeat is enabled and the controller is active.
    val isPlaybackActive = settings.repeatEnabled && controller.isActive

    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // For example, a width of 720dp shows the adaptive grid and a width of 400dp shows the
        // compact list.
        if (maxWidth >= 600.dp) {
            // The arguments are positional, so their order must match the parameter list. The text
            // callback keeps at most 10 characters, so a 12-character entry becomes its first 10.
            AdaptiveVocabularyListContent(
                filter.value,
                stats,
                accountLabel,
                quickFilterMenuExpanded.value,
                localQuery.value,
                { newValue -> localQuery.value = newValue.take(10) },
                ::runSearch,
                gridStates.getValue(filter.value),
                entries.value,
                loading,
                loadingPage,
                canLoadMore.value,
                listError.value,
                isPlaybackActive,
                settings.showPinyin,
                expandedEntryId.value,
                currentEntryId.value,
                currentSegmentIndex.value,
                playingEntryId.value,
                ::selectFilter,
                {
                    // Clears the local error first, so the retry does not keep showing the old
                    // message while the parent refreshes.
                    listError.value = null
                    onRefresh()
                },
                ::openEntry,
                { if (!loadingPage && canLoadMore.value) onRefresh() },
                { entry -> controller.toggle(entry) },
                onSegmentAction,
                { entry -> entryState.value = entry },
                ::playEntry,
                { entry -> selectedEntry.value = entry },
            )
        } else {
            // This mirrors the adaptive call argument for argument, except that it uses the
            // per-filter list scroll state.
            CompactVocabularyListContent(
                filter.value,
                stats,
                accountLabel,
                quickFilterMenuExpanded.value,
                localQuery.value,
                { newValue -> localQuery.value = newValue.take(10) },
                ::runSearch,
                listStates.getValue(filter.value),
                entries.value,
                loading,
                loadingPage,
                canLoadMore.value,
                listError.value,
                isPlaybackActive,
                settings.showPinyin,
                expandedEntryId.value,
                currentEntryId.value,
                currentSegmentIndex.value,
                playingEntryId.value,
                ::selectFilter,
                {
                    // The same error reset comes before the parent refresh as in the wide layout.
                    listError.value = null
                    onRefresh()
                },
                ::openEntry,
                { if (!loadingPage && canLoadMore.value) onRefresh() },
                { entry -> controller.toggle(entry) },
                onSegmentAction,
                { entry -> entryState.value = entry },
                ::playEntry,
                { entry -> selectedEntry.value = entry },
            )
        }
    }
}
