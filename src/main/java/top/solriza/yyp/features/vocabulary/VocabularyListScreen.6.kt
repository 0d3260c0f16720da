/*
 * Supplies the vocabulary list screen's top app bar, its batch-playback bar and the padded
 * container around the list body. These composables hold almost no state of their own. They take
 * MutableState holders from their caller and either read them through helper accessors or pass
 * them on, so every change is shared with the rest of the screen by reference. Control leaves
 * through callbacks: back navigation, opening the add flow, and starting or stopping batch
 * playback on the controller.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar
import top.solriza.yyp.core.ui.YypTopBarTitle

/**
 * Each click lambda is remembered against the values it captures, so it is rebuilt only when one
 * of those keys changes.
 */
@Composable
internal fun VocabularyTopBar(
    title: String,
    screenKey: String,
    onBack: () -> Unit,
    query: String,
    searchExpanded: MutableState<Boolean>,
    entries: MutableState<List<VocabularyEntry>>,
    countState: MutableIntState,
    addPending: MutableState<Boolean>,
    playRequest: MutableState<Boolean>,
    sortState: MutableState<Boolean>,
    filterState: MutableState<Boolean>,
    selectionState: MutableState<Boolean>,
    editState: MutableState<Boolean>,
    deleteState: MutableState<Boolean>,
    importState: MutableState<Boolean>,
    onAdd: () -> Unit,
    sortKey: String,
    filterKey: String,
    openState: MutableState<Boolean>,
    onOpenAdd: (String?, Long?, Boolean?) -> Unit,
) {
    CenterAlignedTopAppBar(
        title = { YypTopBarTitle(title) },
        navigationIcon = {
            IconButton(
                onClick = remember(screenKey, onBack) {
                    {
                        // Runs before onBack, so the retained state under screenKey is cleared on
                        // every back press from this button.
                        clearRetainedState(screenKey)
                        onBack()
                    }
                },
            ) { VocabularyIcons.Back() }
        },
        actions = {
            if (query.isBlank() && !isSearchExpanded(searchExpanded)) {
                // The search icon shows only while the query is blank and search is collapsed. A
                // query of spaces still counts as blank, so the icon stays visible for it.
                IconButton(onClick = remember(searchExpanded) { { setSearchExpanded(searchExpanded, true) } }) { VocabularyIcons.Search() }
            }
            IconButton(onClick = remember(screenKey, entries, countState, addPending, playRequest, sortState, filterState, onAdd, selectionState, editState, deleteState, importState, sortKey, onOpenAdd, filterKey, query) {
                {
                    // All holders are passed by position, so their order must match openAdd's
                    // parameters. Many share the type MutableState<Boolean>, so a swap here would
                    // still compile.
                    openAdd(
                        onOpenAdd, filterKey, screenKey, onAdd, entries, countState, addPending, openState,
                        playRequest, sortState, filterState, selectionState, editState, deleteState, importState,
                        sortKey, query,
                    )
                }
            }) { VocabularyIcons.Add() }
        },
        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
            containerColor = vocabularyListBackground,
            scrolledContainerColor = vocabularyListBackground,
        ),
    )
}

/**
 * Reads the entry count, batch settings, VIP flag and playing flag from the given states to render
 * the batch playback bar.
 */
@Composable
internal fun VocabularyBatchBar(
    entries: MutableState<List<VocabularyEntry>>,
    accessState: MutableState<VocabularyAccessPolicy>,
    playingState: MutableState<Boolean>,
    settingsState: MutableState<VocabularyBatchPlaybackSettings>,
    requestState: MutableState<Boolean>,
    controller: VocabularyPlaybackController,
    settings: VocabularyBatchPlaybackSettings,
) {
    // With no entries nothing is composed, so the bar is hidden rather than showing a count of
    // zero.
    if (vocabularyEntries(entries).isEmpty()) return
    // The request callback is remembered with no keys, so it keeps the requestState from the first
    // composition. The toggle converts pauseSeconds to milliseconds, so 1.5 becomes 1500. It sets
    // the playing flag only when startBatch returns true, so a refused start leaves the flag
    // false.
    VocabularyBatchPlaybackBar(
        vocabularyEntries(entries).size,
        batchSettings(settingsState),
        accessPolicy(accessState).isVip,
        isPlaying(playingState),
        remember { { setRequested(requestState, true) } },
        remember(controller, entries, settings, accessState) {
            {
                // Stops a running batch, or starts a new one and marks it as playing.
                if (isPlaying(playingState)) controller.stop()
                else if (controller.startBatch(
                    vocabularyEntries(entries),
                    settings.repeatCount,
                    (settings.pauseSeconds * 1000f).toLong(),
                    vocabularyBatchPlaybackLimit(accessPolicy(accessState).isVip),
                )) setPlaying(playingState, true)
            }
        },
    )
}

/**
 * Only sizes, colors and pads the area, then hands every remaining parameter unchanged to
 * VocabularyListBody.
 */
@Composable
internal fun VocabularyListContent(
    stats: VocabularyStats,
    screenKey: String,
    statsState: MutableState<VocabularyStats>,
    title: String,
    state1: MutableState<String>,
    countState: MutableIntState,
    state3: MutableState<VocabularyEntry?>,
    state4: MutableState<VocabularyEntry?>,
    state5: MutableState<VocabularyEntry?>,
    state6: MutableState<List<VocabularyEntry>?>,
    onBack: () -> Unit,
    state7: MutableState<Boolean>,
    state8: MutableState<Boolean>,
    state9: MutableState<VocabularyEntry?>,
    state10: MutableState<VocabularyDialogState?>,
    onAction: (String) -> Unit,
    map: Map<String, VocabularyEntry?>,
    loading: Boolean,
    showEmpty: Boolean,
    hasAccess: Boolean,
    settings: VocabularyBatchPlaybackSettings,
    query: String,
    controller: VocabularyPlaybackController,
    scope: CoroutineScope,
    session: AuthSession?,
    service: VocabularyService,
    state11: MutableState<List<VocabularyEntry>?>,
    onOpenAdd: (String?, Long?, Boolean?) -> Unit,
    sortKey: String,
    map1: Map<String, VocabularyEntry?>,
    state12: MutableState<VocabularyDialogState?>,
    state13: MutableState<Boolean>,
    state14: MutableState<Boolean>,
    state15: MutableState<Boolean>,
    state16: MutableState<String>,
    state17: MutableState<List<VocabularyEntry>?>,
    state18: MutableIntState,
    state19: MutableState<MutableList<String>?>,
    state20: MutableState<Boolean>,
    state21: MutableState<Boolean>,
    state22: MutableState<List<VocabularyLinkedFolder>?>,
    state23: MutableState<List<VocabularyTag>?>,
    innerPadding: PaddingValues,
) {
    // Because background comes before padding in the chain, the list color also fills the
    // innerPadding area.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(vocabularyListBackground)
            .padding(innerPadding),
        contentAlignment = Alignment.TopCenter,
    ) {
        // Arguments are positional and many have the same MutableState type. Reordering either
        // this list or VocabularyListBody's parameters would still compile but would send states
        // to the wrong slots.
        VocabularyListBody(
            stats, screenKey, statsState, title, state1, countState, state3, state4, state5, state6, onBack,
            state7, state8, state9, state10, onAction, map, loading, showEmpty, hasAccess, settings, query,
            controller, scope, session, service, state11, onOpenAdd, sortKey, map1, state12, state13, state14,
            state15, state16, state17, state18, state19, state20, state21, state22, state23,
        )
    }
}
