/*
 * Edits one vocabulary entry. It keeps a baseline of the entry's normalized word, segments,
 * category ids and note, and compares the live draft against it on every recomposition to decide
 * whether Save is enabled. Word edits rebuild the draft's segments from the pin dictionary. Pins,
 * categories and the note are changed through two picker sheets and a note field, and each change
 * replaces the draft state. Saving sends a copy of the original entry with the normalized fields,
 * plus the selected category ids, to the service, then calls onSaved. The private helpers build
 * the first draft, carry chosen pins across word edits and cap field lengths.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.Notes
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar
import top.solriza.yyp.core.ui.bottomDockContentPadding
import top.solriza.yyp.core.ui.yypScaledText
import top.solriza.yyp.features.learningbasics.LearningLanguageEffect

/**
 * Edit screen for a vocabulary entry. Saving is enabled once the word, pins, categories or note
 * changed and every segment has a pronunciation.
 */
@Composable
fun VocabularyEditScreen(
    session: AuthSession?,
    initialEntry: VocabularyEntry,
    backLabel: String = "",
    onBack: () -> Unit,
    onSaved: () -> Unit,
    service: VocabularyService = remember { VocabularyService() },
) {
    val context = LocalContext.current
    // Remembered without keys, so one dictionary serves the screen for its whole lifetime, even
    // when the entry changes.
    val dictionary = remember { VocabularyPinDictionary(context) }
    // Values at screen open, used to tell whether anything was changed.
    val savedWord = remember(initialEntry.uuid, initialEntry.updatedAt) { initialEntry.word.normalizedEditWord() }
    // The baseline goes through the same normalization as the draft at the comparison below, so a
    // difference in whitespace alone does not count as a change.
    val savedSegments = remember(initialEntry.uuid, initialEntry.updatedAt) { initialEntry.segments.normalizedEditSegments() }
    val savedCategoryUuids = remember(initialEntry.uuid, initialEntry.updatedAt) { initialEntry.categories.mapTo(mutableSetOf()) { it.uuid } }
    val savedNote = remember(initialEntry.uuid, initialEntry.updatedAt) { initialEntry.note.normalizedEditNote() }
    // The text field's value, held apart from draft.word so the field can show the typed text
    // while the draft's segments follow it.
    val word = remember(initialEntry.uuid, initialEntry.updatedAt) { mutableStateOf(savedWord) }
    val draft = remember(initialEntry.uuid, initialEntry.updatedAt) { mutableStateOf(pendingDraftFromEntry(initialEntry, dictionary)) }
    // A new loader is created for each account or service, so switching accounts starts with an
    // empty category list until the effect below refreshes it.
    val categoryLoader = remember(session?.openid, service) { VocabularyCategoryLoader(service) }
    val categories = categoryLoader.categories
    val categorySheetVisible = remember { mutableStateOf(false) }
    // Index of the segment whose pin picker is open; null means no picker is shown.
    val selectedPinIndex = remember { mutableStateOf<Int?>(null) }
    val isSaving = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf("") }
    // Each text state gets its own LearningLanguageEffect, whose callback resets that state to
    // empty.
    LearningLanguageEffect { message.value = "" }
    val alertTitle = remember { mutableStateOf("") }
    LearningLanguageEffect { alertTitle.value = "" }
    val alertMessage = remember { mutableStateOf("") }
    LearningLanguageEffect { alertMessage.value = "" }
    // Key of the audio that is playing. It is compared with the draft id for whole-entry playback
    // and with the per-segment candidate key in the pin picker.
    val playingPin = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Tracks the playing pin and reports playback errors in a dialog.
    val playback = remember {
        VocabularyPlaybackController(
            context = context,
            onPlayingChanged = { playingPin.value = it },
            onError = { text ->
                alertTitle.value = AppStrings.get(R.string.learning_vocabulary_edit_screen_891441b4)
                alertMessage.value = text
            },
        )
    }
    val normalizedWord = word.value.normalizedEditWord()
    // Example: a draft segment whose jyutping is " nei5 " becomes "nei5", so it equals a baseline
    // segment of "nei5".
    val normalizedSegments = draft.value.segments.map { it.toSegment() }.normalizedEditSegments()
    val normalizedNote = draft.value.note.normalizedEditNote()
    // The category ids are compared as sets, so picking the same categories in another order still
    // counts as unchanged.
    val unchanged = normalizedWord == savedWord &&
        normalizedSegments == savedSegments &&
        draft.value.categoryUuids == savedCategoryUuids &&
        normalizedNote == savedNote
    // Example: word "你好" with segments 你→"nei5" and 好→"" cannot be saved, because the second
    // segment has no pronunciation. While a save is running, isSaving also keeps the button
    // disabled.
    val canSave = !isSaving.value &&
        !unchanged &&
        normalizedWord.isNotBlank() &&
        normalizedSegments.isNotEmpty() &&
        normalizedSegments.all { it.jyutping.isNotBlank() }

    // Keyed on the openid, so categories reload when the account changes but not on ordinary
    // recomposition.
    LaunchedEffect(session?.openid) {
        // Load categories on open and whenever the account changes.
        categoryLoader.refresh(session)
    }
    // Stops and frees playback when the screen leaves composition.
    DisposableEffect(playback) {
        onDispose { playback.release() }
    }

    val pageBackground = vocabularyEditorBackground

    Scaffold(topBar = {
        CenterAlignedTopAppBar(title = {
            Text(
                AppStrings.get(R.string.learning_vocabulary_page_title_e7d64c50),
                style = MaterialTheme.typography.titleMedium,
                maxLines = 1,
                softWrap = false,
                overflow = TextOverflow.Ellipsis
            )
        }, navigationIcon = {
            TextButton(
                onClick = onBack,
                modifier = Modifier.widthIn(max = 160.dp),
                contentPadding = PaddingValues(horizontal = 4.dp)
            ) {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = AppStrings.get(R.string.learning_crat_article_screens_11d02415),
                    modifier = Modifier.size(27.dp)
                )
                // With a blank label, only the arrow icon is shown.
                if (backLabel.isNotBlank()) {
                    Text(
                        text = backLabel,
                        fontSize = yypScaledText(17.sp),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }, colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = vocabularyEditorBackground)
        )
    }, bottomBar = {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = VocabularyColors.surface,
            shadowElevation = 0.dp
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                HorizontalDivider(color = VocabularyColors.separator)
                // isSaving is set before the coroutine starts, so canSave turns false on the next
                // recomposition and a second tap cannot start a parallel save.
                Button(
                    onClick = {
                        isSaving.value = true
                        message.value = ""
                        scope.launch {
                            // runCatching turns any exception from updateEntry or onSaved into the
                            // inline error message instead of crashing the scope.
                            runCatching {
                                val pendingEntry = draft.value
                                // The original entry's other fields are sent unchanged. Categories
                                // travel separately as ids, taken from the draft rather than from
                                // initialEntry.categories.
                                service.updateEntry(
                                    session = session,
                                    entry = initialEntry.copy(
                                        word = normalizedWord,
                                        segments = normalizedSegments,
                                        note = normalizedNote
                                    ),
                                    categoryUuids = pendingEntry.categoryUuids
                                )
                                // Reached only when updateEntry returns without throwing.
                                onSaved()
                            }.onFailure { error ->
                                message.value = error.message
                                    ?: AppStrings.get(R.string.learning_learning_content_list_screen_c61f23b3)
                            }
                            // Runs after both success and failure, so the button becomes usable
                            // again after an error.
                            isSaving.value = false
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottomDockContentPadding(horizontal = 16.dp, top = 10.dp, bottom = 10.dp))
                        .height(50.dp),
                    enabled = canSave,
                    shape = RoundedCornerShape(10.dp)
                ) {
                    // The spinner replaces the label for as long as the save is running.
                    if (isSaving.value) {
                        CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                    } else {
                        Text(
                            AppStrings.get(R.string.learning_vocabulary_edit_screen_60b4ae90),
                            fontSize = yypScaledText(17.sp),
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
            }
        }
    }, containerColor = pageBackground) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(vocabularyEditorBackground)
                .padding(padding), contentAlignment = Alignment.TopCenter
        ) {
            // The width cap of 760dp, together with the Box's TopCenter alignment, keeps the form
            // as a centered column on wide screens.
            Column(
                modifier = Modifier
                    .widthIn(max = 760.dp)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                EditorCard(
                    title = AppStrings.get(R.string.learning_vocabulary_edit_screen_d76a7374),
                    hint = AppStrings.get(R.string.learning_vocabulary_edit_screen_fc9f14e3)
                ) {
                    // The field shows word.value and not draft.word, so what was typed stays
                    // visible while the handler regenerates the draft.
                    VocabularyChromeTextField(
                        value = word.value,
                        onValueChange = VocabularyEditWordHandler(dictionary, playback, word, draft),
                        placeholder = AppStrings.get(R.string.learning_vocabulary_edit_screen_c7d0b544),
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 56.dp),
                        minHeight = 56.dp,
                        fontSize = yypScaledText(21.sp),
                        lineHeight = yypScaledText(28.sp),
                        maxLines = 2,
                        keyboardOptions = KeyboardOptions(
                            capitalization = KeyboardCapitalization.None,
                            autoCorrectEnabled = false,
                            keyboardType = KeyboardType.Text,
                            imeAction = ImeAction.Done
                        )
                    )
                }
                EditorCard(
                    title = AppStrings.get(R.string.learning_vocabulary_edit_screen_74a431e7),
                    hint = AppStrings.get(R.string.learning_vocabulary_edit_screen_51b87298)
                ) {
                    // isPlaying is true only while the key being played is the draft's own id.
                    // onPlayEntry toggles playback of all the current segments.
                    VocabularyEditDraftEditor(
                        entry = draft.value,
                        categories = categories,
                        emptyCategoryLabel = initialEntry.categoryLabel,
                        isPlaying = playingPin.value == draft.value.id,
                        onEditPin = { selectedPinIndex.value = it },
                        onPlayEntry = {
                            playback.toggle(
                                draft.value.id,
                                draft.value.segments.map { it.toSegment() }
                            )
                        },
                        onOpenCategories = {
                            // Open the picker and load categories if none are loaded yet.
                            categorySheetVisible.value = true
                            if (categoryLoader.categories.isEmpty()) {
                                // The fetch runs only when no categories are loaded yet, so
                                // reopening the sheet does not reload a list that is already
                                // there.
                                scope.launch { categoryLoader.refresh(session) }
                            }
                        },
                        onNoteChange = { note ->
                            // Notes are limited to 50 characters.
                            draft.value = draft.value.copy(note = note.normalizedEditNote())
                        })
                }
                // Holds save errors; an empty message takes no space.
                if (message.value.isNotBlank()) {
                    Text(
                        text = message.value,
                        color = MaterialTheme.colorScheme.error
                    )
                }
                Spacer(modifier = Modifier.height(12.dp))
            }
        }
    }

    // Choosing categories here only updates the draft, and nothing is sent until Save is tapped.
    // The sync action forces a refresh even when categories are already loaded.
    if (categorySheetVisible.value) {
        VocabularyCategoryPickerSheet(
            categories = categories,
            initialSelection = draft.value.categoryUuids,
            isLoadingCategories = categoryLoader.isLoading,
            categoryStatusMessage = categoryLoader.sheetMessage,
            showSyncAction = categoryLoader.shouldShowSyncAction,
            onSyncCategories = { scope.launch { categoryLoader.refresh(session, force = true) } },
            onDismiss = { categorySheetVisible.value = false },
            onSave = { selectedUuids ->
                draft.value = draft.value.copy(categoryUuids = selectedUuids)
                categorySheetVisible.value = false
            })
    }

    selectedPinIndex.value?.let { index ->
        val segment = draft.value.segments.getOrNull(index)
        if (segment != null) {
            // Example: draft id "abc" and index 1 give "abc-1", and sampling "hou2" plays under
            // "abc-1-hou2". This lets the sheet tell its own samples apart from other playback.
            val candidateKey = "${draft.value.id}-$index"
            VocabularyPinPickerSheet(
                segment = segment,
                playingPin = playingPin.value,
                playingKey = candidateKey,
                onDismiss = {
                    selectedPinIndex.value = null
                },
                onSelect = { selectedPin ->
                    draft.value = draft.value.copy(
                        segments = draft.value.segments.replaceAt(index, segment.select(selectedPin))
                    )
                    selectedPinIndex.value = null
                    playback.stop()
                },
                onPlayPin = { sampleJyutping ->
                    playback.toggle(
                        "$candidateKey-$sampleJyutping",
                        listOf(VocabularySegment(segment.word, sampleJyutping))
                    )
                })
        }
    }

    // Playback errors fill alertMessage; if no title was set, a default localized title is used.
    if (alertMessage.value.isNotBlank()) {
        VocabularyMessageDialog(
            title = alertTitle.value.ifBlank { AppStrings.get(R.string.learning_crat_test_screen_93564a7c) },
            message = alertMessage.value,
            onDismiss = {
                alertMessage.value = ""
                alertTitle.value = ""
            })
    }
}

/** Regenerates the segments when the word changes, keeping pins already chosen for the same characters. */
internal fun updateWord(
    dictionary: VocabularyPinDictionary,
    playback: VocabularyPlaybackController,
    word: androidx.compose.runtime.MutableState<String>,
    draft: androidx.compose.runtime.MutableState<VocabularyPendingEntry>,
    newWord: String,
) {
    // Example: "  hello world  " trims to "hello world" and is cut to "hello worl", so the field
    // never holds more than 10 characters.
    val normalizedWord = newWord.normalizedEditWord()
    word.value = normalizedWord
    // Input that normalizes to the current draft word, such as an added trailing space, keeps the
    // existing segments and pins and leaves playback running.
    if (normalizedWord == draft.value.word) {
        return
    }
    val generated = dictionary.buildEntry(normalizedWord, categoryUuids = draft.value.categoryUuids)
    // The old draft's id and note are kept. The segments come from the dictionary, but with pins
    // already chosen for matching characters carried over.
    draft.value = generated.copy(
        id = draft.value.id,
        segments = preserveSelectedPins(draft.value.segments, generated.segments),
        note = draft.value.note
    )
    // Stops playback because the audio may belong to segments that no longer exist.
    playback.stop()
}

/**
 * Trims, drops blanks and removes duplicates, keeping the first occurrence, so the first element
 * stays the preferred pin. Example: [" nei5", "nei5", "", "lei5"] gives [nei5, lei5], and ["", "
 * "] gives [""], so a segment always has at least one entry.
 */
private fun distinctPins(values: List<String>): List<String> =
    values.map { it.trim() }.filter { it.isNotBlank() }.distinct().ifEmpty { listOf("") }

/** Joins the names of the selected categories, falling back to [fallbackName] and then to the default label. */
fun categoryLabel(
    selection: Set<String>,
    categories: List<VocabularyCategory>,
    fallbackName: String = "",
): String {
    // An empty selection shows the default label without looking at fallbackName.
    if (selection.isEmpty()) {
        return AppStrings.get(R.string.learning_vocabulary_components_b28f13ea)
    }
    // Names follow the order of categories, not the order of selection, and are joined with "、".
    // Selected ids missing from the loaded list are skipped. If none match, for example before
    // categories load, the trimmed fallbackName is used.
    val names = categories
        .filter { selection.contains(it.uuid) }
        .joinToString("、") { it.displayName }
        .ifBlank { fallbackName.trim() }
    return names.ifBlank { AppStrings.get(R.string.learning_vocabulary_components_b28f13ea) }
}

@Composable
fun VocabularyAddCategoryRow(
    label: String,
    onClick: () -> Unit,
) {
    // The whole row is clickable. The label takes the remaining width, is right-aligned and is cut
    // with an ellipsis after one line.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Default.Folder,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = VocabularyColors.primaryText,
        )
        Spacer(modifier = Modifier.width(10.dp))
        Text(
            text = AppStrings.get(R.string.learning_vocabulary_edit_screen_435c5259),
            color = VocabularyColors.primaryText,
            fontSize = yypScaledText(17.sp),
        )
        Spacer(modifier = Modifier.width(12.dp))
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            color = VocabularyColors.brand,
            fontSize = yypScaledText(17.sp),
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.End,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        Icon(
            imageVector = Icons.Default.KeyboardArrowDown,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = VocabularyColors.brand,
        )
    }
}

/**
 * Shows a button to add a note while the note is empty; once tapped or filled,
 * shows a 50-character note input.
 */
@Composable
fun VocabularyAddNoteField(
    note: String,
    onNoteChange: (String) -> Unit,
) {
    // Seeded once from the first note; later changes arrive through the effect below.
    val isEditing = remember { mutableStateOf(note.isNotBlank()) }
    val shouldFocus = remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    // Once isEditing turns true it is never reset here, so clearing the note keeps the input
    // visible rather than going back to the button.
    val showsInput = isEditing.value || note.isNotBlank()

    // A note that becomes non-blank from outside, such as a regenerated draft, switches the field
    // into editing mode.
    LaunchedEffect(note) {
        if (note.isNotBlank()) {
            isEditing.value = true
        }
    }
    // Focus is requested from an effect, which runs after the recomposition that adds the text
    // field carrying focusRequester. Resetting the flag lets a later tap request focus again.
    LaunchedEffect(shouldFocus.value) {
        if (shouldFocus.value) {
            focusRequester.requestFocus()
            shouldFocus.value = false
        }
    }

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (showsInput) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Outlined.Notes,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = VocabularyColors.primaryText,
                )
                Text(
                    text = AppStrings.get(R.string.learning_vocabulary_edit_screen_c7f28363),
                    color = VocabularyColors.primaryText,
                    fontSize = yypScaledText(17.sp),
                )
            }
            VocabularyChromeTextField(
                value = note,
                onValueChange = { next ->
                    onNoteChange(next.take(50))
                },
                placeholder = AppStrings.get(R.string.learning_vocabulary_edit_screen_f23ffca0),
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(focusRequester),
                minHeight = 48.dp,
                maxLines = 3,
            )
        } else {
            TextButton(
                onClick = {
                    isEditing.value = true
                    shouldFocus.value = true
                },
                contentPadding = PaddingValues(horizontal = 0.dp, vertical = 4.dp),
            ) {
                VocabularyAddNoteLabel()
            }
        }
    }
}

/**
 * Builds the first draft in one of three ways. With no stored segments, the dictionary's segments
 * are used. If the stored segments spell the word exactly, the dictionary segmentation is kept and
 * the stored pronunciation is put first among the pins. Otherwise the stored segmentation is kept
 * and given the dictionary's pins as alternatives.
 */
private fun pendingDraftFromEntry(entry: VocabularyEntry, dictionary: VocabularyPinDictionary): VocabularyPendingEntry {
    val categoryUuids = entry.categories.mapTo(mutableSetOf()) { it.uuid }
    val normalizedWord = entry.word.normalizedEditWord()
    val sourceSegments = entry.segments.normalizedEditSegments()
    val generated = dictionary.buildEntry(normalizedWord, categoryUuids = categoryUuids)
    val pendingSegments = if (sourceSegments.isEmpty()) {
        generated.segments
    } else if (sourceSegments.joinToString("") { it.word } == normalizedWord) {
        // Matching is by position. Example: stored 你→nei5 and 好→hou2 against generated 你 and 好
        // puts nei5 and hou2 first. If the dictionary splits the word differently, positions whose
        // text differs keep only the generated pins.
        generated.segments.mapIndexed { index, segment ->
            val source = sourceSegments.getOrNull(index)
            if (source != null && source.word == segment.word) {
                segment.copy(pins = distinctPins(listOf(source.jyutping) + segment.pins))
            } else {
                segment
            }
        }
    } else {
        // Example: stored segments "你" and "好人" for word "你好人" (joined text equal) take the
        // previous branch, whereas stored segments covering only "你" land here and keep that
        // split.
        sourceSegments.map { segment ->
            VocabularyPendingSegment(
                word = segment.word,
                pins = distinctPins(listOf(segment.jyutping) + dictionary.pins(segment.word)),
            )
        }
    }
    // A blank uuid falls back to the id the dictionary generated.
    return generated.copy(
        id = entry.uuid.ifBlank { generated.id },
        word = normalizedWord,
        segments = pendingSegments,
        note = entry.note.normalizedEditNote(),
    )
}

private fun preserveSelectedPins(
    oldSegments: List<VocabularyPendingSegment>,
    generatedSegments: List<VocabularyPendingSegment>,
): List<VocabularyPendingSegment> {
    // Old segments are queued per word, so repeated characters reuse their earlier choices in
    // order. Example: old 好→hou2, 好→hou3 and new 好, 人, 好 gives hou2 to the first 好 and hou3 to the
    // second, while 人 keeps its generated pins.
    val remainingByWord = oldSegments.groupBy { it.word }
        .mapValues { (_, values) -> ArrayDeque(values) }
        .toMutableMap()
    return generatedSegments.map { segment ->
        val existing = remainingByWord[segment.word]?.removeFirstOrNull()
        // A missing match or a blank primaryPin leaves the generated segment as it is.
        val selectedPin = existing?.primaryPin.orEmpty()
        if (selectedPin.isBlank()) {
            segment
        } else {
            // Pin order is: the chosen pin first, then the generated pins, then the old segment's
            // alternatives, with duplicates removed by distinctPins.
            segment.copy(pins = distinctPins(listOf(selectedPin) + segment.pins + existing?.pins.orEmpty()))
        }
    }
}

private fun String.normalizedEditWord(): String =
    trim().take(10)

private fun String.normalizedEditNote(): String =
    take(50)

private fun List<VocabularySegment>.normalizedEditSegments(): List<VocabularySegment> =
    mapNotNull { segment ->
        val word = segment.word.trim()
        if (word.isBlank()) {
            null
        } else {
            VocabularySegment(
                word = word,
                jyutping = segment.jyutping.trim().take(24),
            )
        }
    }
