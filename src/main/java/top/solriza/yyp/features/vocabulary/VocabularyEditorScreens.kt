/*
 * Runs the add-to-notebook screen. The typed text decides which words are pending: each edit is
 * passed to the pin dictionary, which rebuilds the list of VocabularyPendingEntry and carries over
 * the edits of words still listed. Pins, categories and notes change by replacing one element of
 * that list. Sheets and dialogs open from small state holders (a target index, a pair of indexes,
 * flags, dialog text) that the top-level helper functions set and the screen reads on the next
 * composition. Saving sends every entry in one batch and reports through addedCount or the message
 * dialog. One playback controller serves the whole screen and is released when the screen leaves
 * composition.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar
import top.solriza.yyp.features.learningbasics.LearningLanguageEffect

/**
 * Adds words to the notebook: one word per line, each with its pins from the bundled dictionary
 * (tap a character to change one), its categories and a note. A word and its pinyin can come in
 * from the caller (a word collection's "add to notebook"), as can a default category.
 */
@Composable
fun VocabularyAddScreen(
    session: AuthSession?,
    initialText: String,
    initialJyutping: String,
    defaultCategory: String,
    defaultCategoryName: String,
    onBack: () -> Unit,
    onOpenCategories: () -> Unit,
    onOpenDetail: () -> Unit,
    onSaved: () -> Unit,
    service: VocabularyService = remember { VocabularyService() },
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val dictionary = remember { VocabularyPinDictionary(context) }
    // A blank normalized category gives an empty set, so no default category is applied to new
    // entries. Otherwise the single UUID becomes a one-element set, recomputed only when
    // defaultCategory changes.
    val defaultCategoryUuids = remember(defaultCategory) {
        normalizedDefaultCategory(defaultCategory).takeIf { it.isNotBlank() }?.let { setOf(it) } ?: emptySet()
    }
    // Seeded once from the caller's word and pinyin. remember has no key, so later changes to
    // initialText or initialJyutping do not rebuild the list.
    val entries = remember {
        mutableStateOf(dictionary.buildPrefilledEntries(initialText, initialJyutping, defaultCategoryUuids))
    }
    // The field starts with each prefilled entry mapped through InputWordSelector, one per line,
    // so the text and the list agree from the first frame.
    val inputText = remember { mutableStateOf(entries.value.joinToString("\n", transform = InputWordSelector)) }
    // Keyed on openid and service, so a different signed-in user gets a fresh loader with no
    // categories carried over.
    val categoryLoader = remember(session?.openid, service) { VocabularyCategoryLoader(service) }
    // null means no per-entry category sheet is open. Otherwise it holds the position of the entry
    // being edited.
    val categoryTargetIndex = remember { mutableStateOf<Int?>(null) }
    // Holds the entry index and the segment index within it, or null when no pin sheet is open.
    val pinTarget = remember { mutableStateOf<Pair<Int, Int>?>(null) }
    val showBulkCategoryConfirmation = remember { mutableStateOf(false) }
    val showBulkCategoryPicker = remember { mutableStateOf(false) }
    val isSaving = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    LearningLanguageEffect { errorMessage.value = null }
    // -1 while no save has finished; the success dialog shows the count of the last full save.
    val addedCount = remember { mutableStateOf(-1) }
    val dialogTitle = remember { mutableStateOf("") }
    val dialogMessage = remember { mutableStateOf("") }
    // Holds the key the controller reports. That is an entry id during whole-word playback, or
    // "entryId-segmentIndex-pin" for a pin sample, which is what the per-entry and per-pin checks
    // compare against.
    val playingKey = remember { mutableStateOf<String?>(null) }
    // Playback errors go to the message dialog with a fixed title, not to the inline error line
    // under the entries.
    val playback = remember {
        VocabularyPlaybackController(
            context = context,
            onPlayingChanged = { playingKey.value = it },
            onError = { message ->
                dialogTitle.value = AppStrings.get(R.string.learning_vocabulary_edit_screen_891441b4)
                dialogMessage.value = message
            },
        )
    }
    // Keyed on the single remembered controller, so release runs once, when the screen leaves
    // composition.
    DisposableEffect(playback) { onDispose { playback.release() } }
    // Runs on first composition and again whenever the signed-in user's openid changes.
    LaunchedEffect(session?.openid) { categoryLoader.refresh(session) }

    val pendingEntries = entries.value
    // Saving needs at least one entry, every entry with at least one segment, and every segment
    // with a non-blank pin. A single character still showing "?" therefore disables the bar, as
    // does a save in progress.
    val canSave = !isSaving.value && pendingEntries.isNotEmpty() &&
        pendingEntries.all { entry -> entry.segments.isNotEmpty() && entry.segments.all { it.primaryPin.isNotBlank() } }

    Scaffold(
        containerColor = vocabularyEditorBackground,
        topBar = {
            CenterAlignedTopAppBar(
                title = ComposableSingletonsVocabularyEditorScreens.topBarTitle,
                navigationIcon = { IconButton(onClick = onBack, content = ComposableSingletonsVocabularyEditorScreens.backIcon) },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = vocabularyEditorBackground),
            )
        },
        bottomBar = {
            VocabularyAddSaveBar(
                isSaving = isSaving.value,
                canSave = canSave,
                onSave = saveEntriesAction(scope, entries, isSaving, errorMessage, service, session, addedCount, dialogTitle, dialogMessage),
            )
        },
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(vocabularyEditorBackground)
                .padding(padding),
            contentAlignment = Alignment.TopCenter,
        ) {
            // Capped at 760dp and centred by the Box, so wide screens keep one readable column.
            // The whole column, entry cards included, scrolls as one.
            Column(
                modifier = Modifier
                    .widthIn(max = 760.dp)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                EditorCard(
                    title = AppStrings.get(R.string.learning_vocabulary_edit_screen_c7d0b544),
                    hint = AppStrings.get(R.string.learning_vocabulary_editor_screens_input_rules),
                ) {
                    // maxLines is MAX_ENTRIES, so the field grows to at most that many visible
                    // lines. Every keystroke goes back through the dictionary to rebuild the
                    // entries.
                    VocabularyChromeTextField(
                        value = inputText.value,
                        onValueChange = SyncInputAction(dictionary, defaultCategoryUuids, inputText, entries),
                        placeholder = AppStrings.get(R.string.learning_vocabulary_editor_screens_input_hint),
                        modifier = Modifier.fillMaxWidth(),
                        minHeight = 120.dp,
                        maxLines = VocabularyPinDictionary.MAX_ENTRIES,
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        TextButton(
                            onClick = openBulkCategoryPickerAction(categoryLoader, scope, entries, showBulkCategoryConfirmation, showBulkCategoryPicker, session),
                            enabled = pendingEntries.isNotEmpty(),
                            content = ComposableSingletonsVocabularyEditorScreens.createFolderButton,
                        )
                        // Clearing goes through syncInput with empty text, so the entries are
                        // rebuilt from that text rather than emptied separately.
                        TextButton(
                            onClick = { syncInput(dictionary, defaultCategoryUuids, inputText, entries, "") },
                            enabled = inputText.value.isNotEmpty(),
                        ) { Text(AppStrings.get(R.string.learning_vocabulary_editor_screens_input_clear)) }
                    }
                }
                val togglePlayback = toggleEntryPlaybackAction(playback)
                val openCategoryPicker = openCategoryPickerAction(categoryLoader, scope, categoryTargetIndex, session)
                val remove = removeEntryAction(playback, entries, inputText)
                // Each card's callbacks capture index and entry from this composition. Edits write
                // back by position with replaceAt, and the sheets below re-check positions with
                // getOrNull before use.
                pendingEntries.forEachIndexed { index, entry ->
                    EditorCard(title = entry.word, hint = "") {
                        // isPlaying matches playingKey against the entry id, which holds only for
                        // whole-word playback, so a pin sample never lights the card's button.
                        // Note edits are cut to MAX_NOTE_LENGTH before they replace the entry.
                        VocabularyEditDraftEditor(
                                entry = entry,
                                categories = categoryLoader.categories,
                                emptyCategoryLabel = defaultCategoryName,
                                isPlaying = playingKey.value == entry.id,
                                onEditPin = { segmentIndex -> pinTarget.value = index to segmentIndex },
                                onPlayEntry = { togglePlayback(entry) },
                                onOpenCategories = { openCategoryPicker(index) },
                                onNoteChange = { note ->
                                    entries.value = entries.value.replaceAt(index, entry.copy(note = note.take(VocabularyPinDictionary.MAX_NOTE_LENGTH)))
                                },
                            )
                        // Removing also rewrites the typed text, so the word does not come back on
                        // the next keystroke.
                        TextButton(onClick = { remove(index) }) {
                            Icon(Icons.Default.Close, contentDescription = null)
                            Text(AppStrings.get(R.string.learning_vocabulary_category_screen_3755f56f))
                        }
                    }
                }
                // Both a null and a blank message hide the error line.
                errorMessage.value?.takeIf { it.isNotBlank() }?.let { message ->
                    Text(message, color = MaterialTheme.colorScheme.error)
                }
            }
        }
    }

    // If no entry sits at the stored index any more, because it was removed or the text changed,
    // the target is cleared during composition and no sheet opens. Saving copies the entry
    // captured here, so the sheet's selection lands on that entry's position.
    categoryTargetIndex.value?.let { index ->
        val entry = pendingEntries.getOrNull(index)
        if (entry == null) {
            categoryTargetIndex.value = null
        } else {
            VocabularyCategoryPickerSheet(
                categories = categoryLoader.categories,
                initialSelection = entry.categoryUuids,
                isLoadingCategories = categoryLoader.isLoading,
                categoryStatusMessage = categoryLoader.sheetMessage,
                showSyncAction = categoryLoader.shouldShowSyncAction,
                onSyncCategories = { session?.let { scope.launch { refreshCategoriesOnPin(categoryLoader, it) } } },
                onOpenCategoryManagement = onOpenCategories,
                onDismiss = { categoryTargetIndex.value = null },
                onSave = { selection ->
                    entries.value = entries.value.replaceAt(index, entry.copy(categoryUuids = selection))
                    categoryTargetIndex.value = null
                },
            )
        }
    }
    // The sheet starts from sharedCategorySelection of all entries. Saving gives every entry the
    // same selection, replacing each entry's own categories.
    if (showBulkCategoryPicker.value) {
        VocabularyCategoryPickerSheet(
            categories = categoryLoader.categories,
            initialSelection = pendingEntries.sharedCategorySelection(),
            isLoadingCategories = categoryLoader.isLoading,
            categoryStatusMessage = categoryLoader.sheetMessage,
            showSyncAction = categoryLoader.shouldShowSyncAction,
            onSyncCategories = { session?.let { scope.launch { refreshCategoriesOnEdit(categoryLoader, it) } } },
            onOpenCategoryManagement = onOpenCategories,
            onDismiss = { showBulkCategoryPicker.value = false },
            onSave = { selection ->
                entries.value = entries.value.map { it.copy(categoryUuids = selection) }
                showBulkCategoryPicker.value = false
            },
        )
    }
    if (showBulkCategoryConfirmation.value) {
        // The entries hold different categories; one choice for all replaces each entry's own.
        AlertDialog(
            onDismissRequest = { showBulkCategoryConfirmation.value = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showBulkCategoryConfirmation.value = false
                        showBulkCategoryPicker.value = true
                    },
                    content = ComposableSingletonsVocabularyEditorScreens.folderButton,
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { showBulkCategoryConfirmation.value = false },
                    content = ComposableSingletonsVocabularyEditorScreens.charLearningTextButton,
                )
            },
            text = ComposableSingletonsVocabularyEditorScreens.editorText,
        )
    }
    // Both indexes are re-checked, since typing can remove an entry or change its segments while
    // the target is set. If either is gone, the target is cleared instead of opening the sheet.
    pinTarget.value?.let { (entryIndex, segmentIndex) ->
        val entry = pendingEntries.getOrNull(entryIndex)
        val segment = entry?.segments?.getOrNull(segmentIndex)
        if (entry == null || segment == null) {
            pinTarget.value = null
        } else {
            // Combines entry id and segment index, and the sheet appends "-pin". With id "e1" and
            // segment 2, a sample of "sik1" plays under "e1-2-sik1", which is the key the sheet's
            // row compares.
            val candidateKey = "${entry.id}-$segmentIndex"
            // Selecting swaps in segment.select(pin) inside a copy of the entry, closes the sheet
            // and stops any sample, so no sample keeps playing after the sheet has gone.
            VocabularyPinPickerSheet(
                segment = segment,
                playingPin = playingKey.value,
                playingKey = candidateKey,
                onDismiss = { pinTarget.value = null },
                onSelect = { pin ->
                    entries.value = entries.value.replaceAt(
                        entryIndex,
                        entry.copy(segments = entry.segments.replaceAt(segmentIndex, segment.select(pin))),
                    )
                    pinTarget.value = null
                    playback.stop()
                },
                onPlayPin = { pin -> playback.toggle("$candidateKey-$pin", listOf(VocabularySegment(segment.word, pin))) },
            )
        }
    }
    // -1 passes null and hides the dialog. The callback resets the count first, so the dialog
    // closes whichever choice is made.
    VocabularyAddSuccessDialog(addedCount.value.takeIf { it >= 0 }) { returnToNotebook ->
        addedCount.value = -1
        if (returnToNotebook) {
            // Words brought from a word collection go back to it; others open the notebook.
            if (initialJyutping.isNotBlank()) onOpenDetail() else onSaved()
        } else {
            // Staying on the screen clears the typed text, and with it every entry, ready for the
            // next batch.
            syncInput(dictionary, defaultCategoryUuids, inputText, entries, "")
        }
    }
    // The dialog shows whenever a message is set, with a fallback title when none was given.
    // Dismissing clears both fields, so the next message does not inherit a stale title.
    if (dialogMessage.value.isNotBlank()) {
        VocabularyMessageDialog(
            title = dialogTitle.value.ifBlank { AppStrings.get(R.string.learning_crat_test_screen_93564a7c) },
            message = dialogMessage.value,
            onDismiss = {
                dialogMessage.value = ""
                dialogTitle.value = ""
            },
        )
    }
}

/** The typed text becomes the pending entries, keeping those of words still listed. */
internal fun syncInput(
    dictionary: VocabularyPinDictionary,
    defaultCategoryUuids: Set<String>,
    inputText: MutableState<String>,
    entries: MutableState<List<VocabularyPendingEntry>>,
    input: String,
) {
    // The text is stored first, then the entries are recomputed from it, the current list and the
    // default categories, in that order.
    inputText.value = input
    entries.value = dictionary.syncEntries(input, entries.value, defaultCategoryUuids)
}

/** Drops one entry and its line of the typed text. */
internal fun removeEntry(
    playback: VocabularyPlaybackController,
    entries: MutableState<List<VocabularyPendingEntry>>,
    inputText: MutableState<String>,
    index: Int,
) {
    // Filtering by position removes only this one entry, even if the same word appears twice. The
    // text is then rebuilt from the remaining entries through RemoveEntryWordSelector, so any
    // typed line that had no entry is dropped from the field too.
    val remaining = entries.value.filterIndexed { itemIndex, _ -> itemIndex != index }
    entries.value = remaining
    inputText.value = remaining.joinToString("\n", transform = RemoveEntryWordSelector)
    // Playback stops because the removed entry may be the one playing.
    playback.stop()
}

internal fun openCategoryPicker(
    categoryLoader: VocabularyCategoryLoader,
    scope: CoroutineScope,
    categoryTargetIndex: MutableState<Int?>,
    session: AuthSession?,
    index: Int,
) {
    // The target is set first, so the sheet opens at once and shows the loader's loading state.
    // Categories are fetched only when none are held yet.
    categoryTargetIndex.value = index
    if (categoryLoader.categories.isEmpty()) scope.launch { categoryLoader.refresh(session) }
}

/** Entries with different categories ask first, since one choice replaces each entry's own. */
internal fun openBulkCategoryPicker(
    categoryLoader: VocabularyCategoryLoader,
    scope: CoroutineScope,
    entries: MutableState<List<VocabularyPendingEntry>>,
    showBulkCategoryConfirmation: MutableState<Boolean>,
    showBulkCategoryPicker: MutableState<Boolean>,
    session: AuthSession?,
) {
    // Entries holding different selections get the confirmation dialog first. Otherwise the picker
    // opens directly.
    if (entries.value.haveMixedCategorySelections()) {
        showBulkCategoryConfirmation.value = true
    } else {
        showBulkCategoryPicker.value = true
    }
    // The same lazy load as the per-entry picker: fetch only when the loader holds no categories.
    if (categoryLoader.categories.isEmpty()) scope.launch { categoryLoader.refresh(session) }
}

/**
 * Sends every pending entry in one batch. A full success shows the success dialog; otherwise the
 * batch result tells which words did not go in. Either way the notebook's screens are told when
 * words were added.
 */
internal fun saveEntries(
    scope: CoroutineScope,
    entries: MutableState<List<VocabularyPendingEntry>>,
    isSaving: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    service: VocabularyService,
    session: AuthSession?,
    addedCount: MutableState<Int>,
    dialogTitle: MutableState<String>,
    dialogMessage: MutableState<String>,
) {
    // Guards against a second tap while a save runs and against an empty list. isSaving stays true
    // until the finally block, and canSave also reads it to disable the bar.
    if (isSaving.value || entries.value.isEmpty()) return
    isSaving.value = true
    errorMessage.value = null
    scope.launch {
        try {
            // The entries are read when the coroutine starts. They stay on screen after the call
            // whatever the outcome.
            val result = service.createBatch(session, entries.value.map { it.toBatchInput() })
            // The mutation is published whenever at least one word went in, so notebook screens
            // refresh even when the result reports failures.
            if (result.successCount > 0) VocabularyNotebookMutationBus.publish(VocabularyNotebookMutation.Added)
            // Only a full success sets addedCount, which opens the success dialog. Any other
            // result fills the message dialog with the batch's own description.
            if (result.isSuccess) {
                addedCount.value = result.successCount
            } else {
                dialogTitle.value = AppStrings.get(R.string.learning_crat_test_screen_93564a7c)
                dialogMessage.value = result.displayMessage()
            }
        } catch (error: kotlinx.coroutines.CancellationException) {
            // Cancellation, such as the scope ending when the screen leaves, is rethrown so it is
            // not shown as a save error.
            throw error
        } catch (error: Exception) {
            errorMessage.value = vocabularyFriendlyErrorMessage(error, AppStrings.get(R.string.learning_vocabulary_service_ef74c67e))
        } finally {
            // Runs on every path, cancellation included, so the save bar is never left disabled.
            isSaving.value = false
        }
    }
}

internal fun toggleEntryPlayback(playback: VocabularyPlaybackController, entry: VocabularyPendingEntry) {
    // The entry id is the playback key, matching the isPlaying check on the entry's card. The
    // segments are converted with toSegment and the word is passed along.
    playback.toggle(entry.id, entry.segments.map { it.toSegment() }, entry.word)
}
