/*
 * Shows a bottom sheet that moves words out of one category into a chosen target, either all at
 * once or from a paged, checkable list of the source's words. The composable keeps all sheet state
 * in remembered holders. It passes those holders to helper objects whose argument lists match the
 * top-level functions below, so loading, paging, selecting and saving write the same state the
 * sheet reads back. Saving goes through runMigration, which guards with isSaving, reports failures
 * into errorMessage and calls onComplete only after the migration succeeds. Entry loading starts
 * on page 1 when the sheet opens for a source, and later pages are appended on request.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.yypScaledText

/**
 * A composable getter with no backing field, so VocabularyColors.secondaryText is read during
 * composition each time this is used.
 */
internal val migrationSecondaryText: Color
    @Composable get() = VocabularyColors.secondaryText

/**
 * Moves the words of [source] into another category: all of them (the category's migrate call), or
 * the ones picked from its list (each entry saved with the target in place of the source).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun VocabularyCategoryMigrationSheet(
    session: AuthSession,
    source: VocabularyCategory,
    service: VocabularyService,
    onDismiss: () -> Unit,
    onComplete: () -> Unit,
) {
    // Loading and saving coroutines run in this scope, which is cancelled when the sheet leaves
    // composition. The helpers rethrow CancellationException, so that cancellation is not shown as
    // an error.
    val scope = rememberCoroutineScope()
    // Keyed on the openid and the service, so a different user or service gets a fresh loader.
    val loader = remember(session.openid, service) { VocabularyCategoryLoader(service) }
    // The sheet starts in All mode with no target chosen, nothing loaded or selected, and page 1.
    // page counts the last page fetched, so the next request asks for page + 1.
    val mode = remember { mutableStateOf(CategoryMigrationMode.All) }
    val targetUuid = remember { mutableStateOf("") }
    val entries = remember { mutableStateOf(emptyList<VocabularyEntry>()) }
    val selectedIds = remember { mutableStateOf(emptySet<String>()) }
    val page = remember { mutableIntStateOf(1) }
    val hasNext = remember { mutableStateOf(false) }
    val isLoading = remember { mutableStateOf(false) }
    val isLoadingMore = remember { mutableStateOf(false) }
    val isSaving = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf("") }
    // Rebuilt on each composition from the same holders; the effect below calls it with no
    // arguments.
    val reload = ReloadEntriesReference(scope, isLoading, isSaving, entries, selectedIds, page, hasNext, service, session, source, isLoadingMore, errorMessage)
    // Keyed on the source uuid, so opening the sheet for another category cancels the old run. The
    // categories are refreshed first, and entries reload once that call returns.
    LaunchedEffect(source.uuid) {
        categoryRefreshAction(loader, session)
        reload()
    }
    // The source is excluded as a target. Otherwise migrateSelected would compute {S} - S + S =
    // {S}, leaving an entry unchanged.
    val targets = loader.categories.filter { it.uuid != source.uuid }
    // For example, with a target chosen in Selected mode and nothing checked this is false;
    // switching to All with the same target makes it true. It is always false while a save runs or
    // until a target row sets targetUuid.
    val canMigrate = !isSaving.value && targetUuid.value.isNotBlank() &&
        (mode.value == CategoryMigrationMode.All || selectedIds.value.isNotEmpty())

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = VocabularyColors.pageBackground,
    ) {
        // The 640dp cap bounds the sheet's height; longer content scrolls inside the column.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 640.dp)
                .navigationBarsPadding()
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item {
                Text(
                    AppStrings.get(R.string.learning_vocabulary_category_migration_sheet_title, source.displayName),
                    fontSize = yypScaledText(18.sp),
                    fontWeight = FontWeight.SemiBold,
                )
            }
            item { Text(AppStrings.get(R.string.learning_vocabulary_category_migration_sheet_target), color = migrationSecondaryText) }
            // With no other category to move into, a message card replaces the target list. Its
            // action launches categoryRefreshAction2 in the sheet's scope.
            if (targets.isEmpty()) {
                item {
                    MessageCard(
                        title = loader.sheetMessage.ifBlank { AppStrings.get(R.string.learning_vocabulary_category_loader_5cbef0e0) },
                        actionText = AppStrings.get(R.string.learning_vocabulary_components_fa4fe33f),
                        onAction = { scope.launch { categoryRefreshAction2(loader, session) } },
                    )
                }
            }
            // Categories and entries share one LazyColumn, and keys must be unique within it. The
            // "target-" and "entry-" prefixes stop a bare uuid from colliding across the two
            // lists.
            items(targets, key = { "target-${it.uuid}" }) { category ->
                MigrationChoiceRow(category.displayName, targetUuid.value == category.uuid, radio = true) {
                    // A radio choice: tapping another row replaces the single stored target.
                    targetUuid.value = category.uuid
                }
            }
            item(content = migrationItemSpacer)
            item {
                MigrationModeRow(mode.value) { mode.value = it }
            }
            // The entry list exists only in Selected mode. Switching to All keeps selectedIds but
            // ignores it, because the button then takes the migrate-all path.
            if (mode.value == CategoryMigrationMode.Selected) {
                // While page 1 loads, a single loading card stands in for the list and its
                // buttons.
                if (isLoading.value) {
                    item(content = ComposableSingletonsVocabularyListLayouts.itemLoadingCard)
                } else {
                    item {
                        // Disabled when nothing is loaded. The reference is built over the same
                        // entries and selectedIds that toggleLoadedSelection works on.
                        TextButton(onClick = ToggleLoadedSelectionReference(entries, selectedIds), enabled = entries.value.isNotEmpty()) {
                            Text(AppStrings.get(R.string.learning_vocabulary_category_migration_sheet_select_loaded))
                        }
                    }
                    // One toggle object is shared by every row in this composition.
                    val toggle = ToggleSelectionReference(selectedIds)
                    items(entries.value, key = { "entry-${it.uuid}" }) { entry ->
                        MigrationChoiceRow(entry.word, entry.uuid in selectedIds.value, radio = false) { toggle(entry) }
                    }
                    // The more button appears only while the last fetch reported hasNext. It is
                    // disabled during an append, so one tap fetches one page.
                    if (hasNext.value) {
                        item {
                            TextButton(
                                onClick = LoadNextPageReference(scope, hasNext, isLoading, isLoadingMore, isSaving, page, service, session, source, errorMessage, entries),
                                enabled = !isLoadingMore.value,
                            ) { Text(AppStrings.get(R.string.learning_crat_article_screens_3a0fab49)) }
                        }
                    }
                }
            }
            // Shows the message from whichever load, page fetch or save failed last.
            if (errorMessage.value.isNotBlank()) {
                item { Text(errorMessage.value, color = MaterialTheme.colorScheme.error) }
            }
            item {
                // While saving, a progress row replaces the button, so it can't be tapped again;
                // runMigration also returns early on isSaving.
                if (isSaving.value) {
                    Row(
                        modifier = Modifier.padding(vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        content = migrationProgressContent,
                    )
                } else {
                    Button(
                        onClick = if (mode.value == CategoryMigrationMode.All) {
                            MigrateAllReference(source, scope, targetUuid, isSaving, errorMessage, service, session, onComplete)
                        } else {
                            MigrateSelectedReference(scope, entries, selectedIds, targetUuid, isSaving, errorMessage, onComplete, service, session, source)
                        },
                        enabled = canMigrate,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 12.dp),
                        content = migrationButtonText,
                    )
                }
            }
        }
    }
}

/**
 * Two radio rows split the width equally through weight(1f). A tap reports the mode upward, and
 * the caller stores it.
 */
@Composable
private fun MigrationModeRow(selected: CategoryMigrationMode, onSelected: (CategoryMigrationMode) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        MigrationChoiceRow(AppStrings.get(R.string.learning_vocabulary_list_screen_37bff1e5), selected == CategoryMigrationMode.All, radio = true, modifier = Modifier.weight(1f)) {
            onSelected(CategoryMigrationMode.All)
        }
        MigrationChoiceRow(AppStrings.get(R.string.learning_vocabulary_category_migration_sheet_selected), selected == CategoryMigrationMode.Selected, radio = true, modifier = Modifier.weight(1f)) {
            onSelected(CategoryMigrationMode.Selected)
        }
    }
}

/**
 * The whole row and its control call the same onClick. Checkbox's new-value argument is dropped,
 * so the caller's toggle decides the next state from the current selection.
 */
@Composable
private fun MigrationChoiceRow(label: String, selected: Boolean, radio: Boolean, modifier: Modifier = Modifier.fillMaxWidth(), onClick: () -> Unit) {
    Row(modifier = modifier.clickable(onClick = onClick), verticalAlignment = Alignment.CenterVertically) {
        if (radio) RadioButton(selected = selected, onClick = onClick) else Checkbox(checked = selected, onCheckedChange = { onClick() })
        Text(label, color = VocabularyColors.primaryText, fontSize = yypScaledText(16.sp))
    }
}

/**
 * Moves every word of the source in one service call. targetUuid is read when the launched block
 * runs, not when the button was composed.
 */
internal fun migrateAll(
    source: VocabularyCategory,
    scope: CoroutineScope,
    targetUuid: MutableState<String>,
    isSaving: MutableState<Boolean>,
    errorMessage: MutableState<String>,
    service: VocabularyService,
    session: AuthSession,
    onComplete: () -> Unit,
) {
    runMigration(scope, isSaving, errorMessage, onComplete) {
        service.migrateCategory(session, source.uuid, targetUuid.value)
    }
}

/** Each selected entry keeps its other categories and gets the target in place of the source. */
internal fun migrateSelected(
    scope: CoroutineScope,
    entries: MutableState<List<VocabularyEntry>>,
    selectedIds: MutableState<Set<String>>,
    targetUuid: MutableState<String>,
    isSaving: MutableState<Boolean>,
    errorMessage: MutableState<String>,
    onComplete: () -> Unit,
    service: VocabularyService,
    session: AuthSession,
    source: VocabularyCategory,
) {
    // The target and the checked, loaded entries are captured before launch. Taps on the list
    // after the save starts don't change what it sends.
    val target = targetUuid.value
    val selected = entries.value.filter { it.uuid in selectedIds.value }
    runMigration(scope, isSaving, errorMessage, onComplete) {
        // Entries are updated one call at a time. If a call throws, earlier entries stay saved,
        // later ones are skipped, and onComplete is not called.
        selected.forEach { entry ->
            val categoryUuids = entry.categories.map { it.uuid }.toSet() - source.uuid + target
            service.updateEntry(session, entry, categoryUuids)
        }
    }
}

/**
 * Shared save runner for both modes: it launches migrate, then either completes or records a
 * friendly error.
 */
private fun runMigration(
    scope: CoroutineScope,
    isSaving: MutableState<Boolean>,
    errorMessage: MutableState<String>,
    onComplete: () -> Unit,
    migrate: suspend () -> Unit,
) {
    // A second call while a save is running is ignored rather than queued.
    if (isSaving.value) return
    isSaving.value = true
    // Clears the previous failure so the error text only reflects this attempt.
    errorMessage.value = ""
    scope.launch {
        try {
            migrate()
            // onComplete runs only after migrate returns, and before finally resets isSaving.
            onComplete()
        } catch (error: CancellationException) {
            // Cancellation is rethrown so the coroutine ends normally instead of showing an error.
            throw error
        } catch (error: Exception) {
            errorMessage.value = vocabularyFriendlyErrorMessage(error, AppStrings.get(R.string.learning_vocabulary_service_9b56dcdf))
        } finally {
            isSaving.value = false
        }
    }
}

/** Page 1 of the source category's words, replacing what was loaded and the selection. */
internal fun reloadEntries(
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    isSaving: MutableState<Boolean>,
    entries: MutableState<List<VocabularyEntry>>,
    selectedIds: MutableState<Set<String>>,
    page: MutableIntState,
    hasNext: MutableState<Boolean>,
    service: VocabularyService,
    session: AuthSession,
    source: VocabularyCategory,
    isLoadingMore: MutableState<Boolean>,
    errorMessage: MutableState<String>,
) {
    // Skipped while a first-page load or a save is in flight.
    if (isLoading.value || isSaving.value) return
    isLoading.value = true
    errorMessage.value = ""
    scope.launch {
        try {
            // Fetches page 1 with 20 per page for the source category's uuid.
            val result = service.fetchList(session, 1, 20, "", source.uuid)
            entries.value = result.items
            // Clearing the selection together with the new list ensures no checked id points at an
            // entry that is no longer shown.
            selectedIds.value = emptySet()
            page.intValue = 1
            hasNext.value = result.hasNext
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            errorMessage.value = vocabularyFriendlyErrorMessage(error, AppStrings.get(R.string.learning_vocabulary_list_screen_ad9d22ba))
        } finally {
            isLoading.value = false
            // Also clears isLoadingMore, which re-enables the more button after a reload.
            isLoadingMore.value = false
        }
    }
}

/** The next page of the source category's words, appended without repeats. */
internal fun loadNextPage(
    scope: CoroutineScope,
    hasNext: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    isLoadingMore: MutableState<Boolean>,
    isSaving: MutableState<Boolean>,
    page: MutableIntState,
    service: VocabularyService,
    session: AuthSession,
    source: VocabularyCategory,
    errorMessage: MutableState<String>,
    entries: MutableState<List<VocabularyEntry>>,
) {
    // No request is made without a next page or while any load or save runs. For example, with
    // page 3 loaded and hasNext true, this fetches page 4.
    if (!hasNext.value || isLoading.value || isLoadingMore.value || isSaving.value) return
    isLoadingMore.value = true
    scope.launch {
        try {
            val nextPage = page.intValue + 1
            val result = service.fetchList(session, nextPage, 20, "", source.uuid)
            // Pages can overlap. If A and B are loaded and the next page returns B and C, only C
            // is appended.
            val known = entries.value.mapTo(mutableSetOf()) { it.uuid }
            entries.value = entries.value + result.items.filterNot { it.uuid in known }
            // page advances only on success, so after a failure the next tap asks for the same
            // page again.
            page.intValue = nextPage
            hasNext.value = result.hasNext
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            errorMessage.value = vocabularyFriendlyErrorMessage(error, AppStrings.get(R.string.learning_crat_article_list_view_model_ce4ec46a))
        } finally {
            isLoadingMore.value = false
        }
    }
}

/**
 * Adds the id if absent and removes it if present. The set is replaced rather than mutated, so the
 * state holder sees a new value.
 */
internal fun toggleSelection(selectedIds: MutableState<Set<String>>, entry: VocabularyEntry) {
    selectedIds.value = if (entry.uuid in selectedIds.value) selectedIds.value - entry.uuid else selectedIds.value + entry.uuid
}

/** Selects every loaded entry, or clears the selection when all are already selected. */
internal fun toggleLoadedSelection(entries: MutableState<List<VocabularyEntry>>, selectedIds: MutableState<Set<String>>) {
    val loaded = entries.value.mapTo(mutableSetOf()) { it.uuid }
    // For example, with a and b loaded and only a selected, the result is {a, b}; tapping again
    // with both selected clears it. With nothing loaded the selection becomes the empty loaded
    // set.
    selectedIds.value = if (loaded.isNotEmpty() && selectedIds.value.containsAll(loaded)) emptySet() else loaded
}
