/*
 * Shows a page of words with tap-to-play cards, a batch player, a playback settings sheet and a
 * selection mode that sends chosen readings to the notebook's add route. The screen keeps its
 * playback and selection state in MutableState holders and passes the holders themselves to helper
 * actions, so every helper reads and writes the same values the screen renders. A load effect
 * keyed on the session openid, the page and a retry counter stops playback, asks the view model to
 * load, prunes the selection and reloads settings before it may scroll back to the top. Playback
 * coroutines wait on a deferred that the player's end and error callbacks complete, and stopping
 * playback completes it with false. The top-level functions toggle one reading, switch selection
 * mode and continue to the notebook.
 */
package top.solriza.yyp.features.crat

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.routing.AppRoutes
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer
import top.solriza.yyp.core.ui.YypAdaptiveBox
import top.solriza.yyp.features.learningbasics.LearningLanguageEffect

/**
 * The default service is created once per composition through remember. The same page value is a
 * key of the load effect and is shown as the learned count.
 */
@Composable
fun CratWordLearningScreen(
    session: AuthSession?,
    page: Int,
    onBack: () -> Unit,
    onOpenProductPath: (String) -> Unit,
    onRequireVip: () -> Unit,
    service: CratService = remember { CratService() }
) {
    val context = LocalContext.current
    // Keyed on the context, so a different context builds a new settings store.
    val playbackSettingsStore = remember(context) { CratPlaybackSettingsStore(context) }
    val scope = rememberCoroutineScope()
    val verticalListState = rememberLazyListState()
    val wideListState = rememberLazyGridState()
    // The fixed key returns the same view model instance for this owner, so its result, loading
    // flag and error are read again on every recomposition.
    val viewModel: CratWordLearningViewModel = viewModel(key = "crat-word-learning")
    val result = viewModel.result
    val isLoading = viewModel.isLoading
    val loadError = viewModel.errorMessage
    // The cards, the batch player and the settings sheet share these holders with the helpers in
    // CratWordLearningScreen.2-4 and CratWordLearningScreenKt.
    val retryKeyState = remember { mutableStateOf(0) }
    // retryKey is one of the load effect's keys, and the content receives this holder as
    // retryCount, so changing it there runs the load again.
    var retryKey by retryKeyState
    val currentKeyState = remember { mutableStateOf("") }
    var currentKey by currentKeyState
    val playingLexemeIdState = remember { mutableStateOf(0) }
    var playingLexemeId by playingLexemeIdState
    val currentIndexState = remember { mutableStateOf(0) }
    // Only read here. Helpers write it through the holder, and the auto-scroll effect below is
    // keyed on it.
    val currentIndex by currentIndexState
    val playbackStartIndexState = rememberSaveable { mutableStateOf(0) }
    // Saveable, so the start row survives recreation. The load effect clamps it, and statusText
    // shows it one-based, so 0 is shown as 1.
    var playbackStartIndex by playbackStartIndexState
    val isBatchPlayingState = remember { mutableStateOf(false) }
    var isBatchPlaying by isBatchPlayingState
    val playbackErrorState = remember { mutableStateOf("") }
    var playbackError by playbackErrorState

    // Sets the playback error back to empty, the same value the error dialog's dismiss writes.
    LearningLanguageEffect { playbackError = "" }

    val settingsDialogVisibleState = rememberSaveable { mutableStateOf(false) }
    // The content receives this holder as showPlayerOptions, which lets it open the settings sheet
    // drawn at the end of this function.
    var settingsDialogVisible by settingsDialogVisibleState
    val vipPromptVisibleState = rememberSaveable { mutableStateOf(false) }
    var vipPromptVisible by vipPromptVisibleState
    val playbackSettingsState = remember { mutableStateOf(CratPlaybackSettings.Default) }
    // Starts as Default until a load with a result replaces it with the stored settings.
    var playbackSettings by playbackSettingsState
    val playbackJobState = remember { mutableStateOf<Job?>(null) }
    var playbackJob by playbackJobState
    val playbackWaiterState = remember { mutableStateOf<CompletableDeferred<Boolean>?>(null) }
    // A playback coroutine can await this deferred. It is completed with true when playback ends
    // and with false on an error or a stop, then cleared so a later callback cannot complete a
    // deferred that is no longer waited on.
    var playbackWaiter by playbackWaiterState
    // Keys of the rows whose pinyin a long press revealed for a moment.
    val revealedKeys = remember { mutableStateOf(emptySet<String>()) }
    val vocabularySelectionState = rememberCratVocabularySelectionState()
    var vocabularySelection by vocabularySelectionState
    val selectionNoticeState = remember { mutableStateOf("") }
    var selectionNoticeMessage by selectionNoticeState

    LearningLanguageEffect { selectionNoticeMessage = "" }

    // remember has no key, so these three values are read from the store once and stay the same
    // while this composition lives.
    val rubyDisplayStyle =
        remember { playbackSettingsStore.loadRubyDisplayStyle() }
    val rubyPinyinScheme =
        remember { playbackSettingsStore.loadPinyinScheme() }
    val preferredVoiceFolder =
        remember { playbackSettingsStore.loadVoiceFolder() }
    // With no result yet there are no items, access falls back to the default policy and prebuilt
    // voice counts as unavailable.
    val items = result?.items.orEmpty()
    val access = result?.access ?: CratAccessPolicy.Default
    val prebuiltVoiceAvailable = result?.ttsPrebuilt?.enabled ?: false
    // Gives one candidate for each reading that yields one. For example, a word with three
    // readings, one of which yields null, adds two candidates.
    val selectionCandidates = items.flatMap { item ->
        item.pronunciations.indices.mapNotNull { index -> item.vocabularySelectionCandidate(index) }
    }
    // Uses the application context. The callbacks read the delegated waiter when they fire, so
    // they complete whatever deferred is current at that moment.
    val player = remember(context) {
        RemoteSpeechAudioPlayer(
            context = context.applicationContext,
            onPlaybackEnded = {
                playbackWaiter?.complete(true)
                playbackWaiter = null
            },
            onPlaybackError = {
                playbackWaiter?.complete(false)
                playbackWaiter = null
            }
        )
    }

    // The job is cancelled before the waiter is completed with false, so a coroutine suspended on
    // it resumes instead of staying suspended. After that the card highlight and the batch flag
    // are cleared.
    fun stopPlayback() {
        player.stop()
        playbackJob?.cancel()
        playbackJob = null
        playbackWaiter?.complete(false)
        playbackWaiter = null
        currentKey = ""
        playingLexemeId = 0
        isBatchPlaying = false
    }

    // Runs again whenever the openid, the page or the retry key changes. It stops playback first
    // so no audio from the previous list keeps playing.
    LaunchedEffect(session?.openid, page, retryKey) {
        stopPlayback()
        // The returned flag decides whether both lists scroll to the top at the end of this
        // effect.
        val shouldScrollToTop = viewModel.loadIfNeeded(session, page, service)
        val loaded = viewModel.result
        if (loaded != null) {
            // Collects the ids of every candidate in the new list. The selection then keeps only
            // those ids, so readings from an earlier page drop out.
            val validEntryIds = loaded.items.flatMap { item ->
                item.pronunciations.indices
                    .mapNotNull { index -> item.vocabularySelectionCandidate(index) }
                    .map { it.id }
            }.toSet()
            vocabularySelection = vocabularySelection.retainValidEntryIds(validEntryIds)
            // Keeps the start row inside the new list. With 5 items, 7 becomes 4. With no items,
            // the upper bound of -1 is raised to 0, so the range is 0..0 and the value becomes 0
            // instead of coerceIn failing on an empty range.
            playbackStartIndex = playbackStartIndex.coerceIn(0, (loaded.items.size - 1).coerceAtLeast(0))
            // Settings are loaded under a fixed key, together with the access policy and the
            // prebuilt voice flag of this load.
            playbackSettings = playbackSettingsStore.load(
                "crat_word_play_settings_v1",
                loaded.access,
                loaded.ttsPrebuilt.enabled
            )
        }
        // Only a fresh load brings both layouts back to the top.
        if (!shouldScrollToTop) return@LaunchedEffect
        // Both states are reset because either the list or the grid layout may be the one on
        // screen.
        verticalListState.scrollToItem(0)
        wideListState.scrollToItem(0)
    }

    // Follows the playing row only when the option is on, the user is VIP and the index is within
    // the current items.
    LaunchedEffect(currentIndex, playbackSettings.autoScrollPlayingRow, access.isVip) {
        if (playbackSettings.autoScrollPlayingRow && access.isVip && currentIndex in items.indices) {
            verticalListState.animateScrollToItem(currentIndex)
            wideListState.animateScrollToItem(currentIndex)
        }
    }

    // PlaybackDisposeEffect supplies the dispose result. It gets the job and waiter holders rather
    // than their values, so it sees whatever they hold when the player leaves composition.
    DisposableEffect(player) {
        PlaybackDisposeEffect(player, playbackJobState, playbackWaiterState)
    }

    val hasItems = items.isNotEmpty()
    // The summary is formatted from the repeat count, the pause in seconds and the mode label, so
    // it changes whenever the settings do.
    val playbackSummary = AppStrings.get(
        top.solriza.yyp.R.string.learning_crat_word_learning_screen_712f8778,
        playbackSettings.repeatCount,
        playbackSettings.pauseSeconds,
        playbackSettings.playbackMode.label
    )
    val statusText = AppStrings.get(
        top.solriza.yyp.R.string.learning_crat_word_learning_screen_e59a6b09,
        playbackStartIndex + 1
    )

    YypAdaptiveBox(modifier = Modifier.fillMaxSize()) { windowInfo ->
        Scaffold(
            topBar = {
                CenterAlignedTopAppBar(
                    title = cratWordLearningTitle,
                    navigationIcon = { IconButton(onClick = onBack, content = cratWordLearningBackIcon) },
                    actions = {
                        // Selecting words stops playback first; it is offered once words are shown.
                        if (hasItems) {
                            // The action receives the playback holders because switching selection
                            // mode stops playback first.
                            TextButton(
                                onClick = ToggleVocabularySelectionModeWordAction(
                                    player,
                                    playbackJobState,
                                    playbackWaiterState,
                                    currentKeyState,
                                    playingLexemeIdState,
                                    isBatchPlayingState,
                                    vocabularySelectionState
                                )
                            ) {
                                // The label depends on whether selection is active, so it switches
                                // each time the button toggles the mode.
                                if (vocabularySelection.isActive) {
                                    cratLearningCharButton()
                                } else {
                                    Text(AppStrings.get(top.solriza.yyp.R.string.learning_crat_char_learning_screen_4407cee7))
                                }
                            }
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = cratPageBackground)
                )
            },
            containerColor = cratPageBackground,
            contentWindowInsets = WindowInsets(0.dp)
        ) { innerPadding ->
            val showPinyin = PinyinVisibleCheck(vocabularySelectionState, playbackSettingsState, revealedKeys)
            // Built from the same job, waiter and key holders as the batch action, so a card tap
            // and batch playback work through one shared set of playback state.
            val playCard = PlayPronunciationAction(
                scope,
                currentKeyState,
                isBatchPlayingState,
                player,
                playbackJobState,
                playbackWaiterState,
                playingLexemeIdState,
                playbackErrorState,
                playbackStartIndexState,
                currentIndexState,
                access,
                prebuiltVoiceAvailable,
                playbackSettingsState,
                preferredVoiceFolder
            )
            // Every callback and holder is handed down here, so the content and the cards change
            // state only through these actions.
            CratWordLearningContent(
                innerPadding = innerPadding,
                info = windowInfo,
                showPlayerBar = hasItems,
                learnedCount = page,
                listResult = result,
                vocabularySelection = vocabularySelection,
                isLoadingWords = isLoading,
                words = items,
                errorMessage = loadError,
                gridState = wideListState,
                listState = verticalListState,
                retryCount = retryKeyState,
                playerTitle = playbackSummary,
                playerSubtitle = statusText,
                isPlaying = isBatchPlaying,
                showPlayerOptions = settingsDialogVisibleState,
                onAddToVocabulary = ContinueToVocabularyNotebookWordAction(
                    selectionCandidates,
                    onOpenProductPath,
                    vocabularySelectionState
                ),
                onTogglePlayback = BatchPlaybackToggleAction(
                    items,
                    scope,
                    isBatchPlayingState,
                    player,
                    playbackJobState,
                    playbackWaiterState,
                    currentKeyState,
                    playingLexemeIdState,
                    playbackErrorState,
                    playbackStartIndexState,
                    playbackSettingsState,
                    access,
                    vipPromptVisibleState,
                    currentIndexState,
                    prebuiltVoiceAvailable,
                    preferredVoiceFolder
                ),
                card = { index, word ->
                    CratWordCard(
                        item = word,
                        lexemeIndex = index,
                        playingKey = currentKey,
                        isSelecting = vocabularySelection.isActive,
                        isSelected = ContainsSelectedKey(vocabularySelection),
                        showPinyin = showPinyin,
                        displayStyle = rubyDisplayStyle,
                        pinyinScheme = rubyPinyinScheme,
                        onClick = playCard,
                        onSelectionClick = ToggleVocabularyEntryAction(selectionNoticeState, vocabularySelectionState),
                        onLongClick = PinyinRevealHandler(scope, playbackSettingsState, revealedKeys),
                    )
                }
            )
        }
    }

    // onSettingsChange passes each edit through applying with the access policy and prebuilt voice
    // flag before storing it. Saving goes through saveSettingsAndStop, which also receives the
    // playback holders.
    if (settingsDialogVisible) {
        CratPlaybackSettingsSheet(
            title = AppStrings.get(
                top.solriza.yyp.R.string.learning_crat_char_learning_screen_436ba9f0
            ),
            repeatLabel = AppStrings.get(
                top.solriza.yyp.R.string.learning_crat_word_learning_screen_9a4c8a6f
            ),
            settings = playbackSettings,
            access = access,
            ttsEnabled = prebuiltVoiceAvailable,
            showPlaybackMode = prebuiltVoiceAvailable,
            onSettingsChange = { playbackSettings = it.applying(access, prebuiltVoiceAvailable) },
            onBlockedFeature = onRequireVip,
            onSave = {
                saveSettingsAndStop(
                    playbackSettingsStore,
                    access,
                    prebuiltVoiceAvailable,
                    playbackSettingsState,
                    player,
                    playbackJobState,
                    playbackWaiterState,
                    currentKeyState,
                    playingLexemeIdState,
                    isBatchPlayingState
                )
            },
            onDismiss = { settingsDialogVisible = false }
        )
    }

    // Confirming hides the prompt before onRequireVip is called.
    CratVipPromptDialog(
        visible = vipPromptVisible,
        onDismiss = { vipPromptVisible = false },
        onConfirm = {
            vipPromptVisible = false
            onRequireVip()
        }
    )
    // The dialog is driven by the message text, and dismissing it sets the message back to empty.
    CratPlaybackErrorDialog(
        message = playbackError,
        onDismiss = { playbackError = "" }
    )
    // Gets its message from toggleVocabularyEntry, which writes to the same holder.
    CratSelectionNoticeDialog(
        message = selectionNoticeMessage,
        onDismiss = { selectionNoticeMessage = "" }
    )
}

/**
 * Adds or removes one reading of a word while selecting. A reading without jyutping cannot be
 * added, and a 21st reading is refused; each case leaves a notice for the dialog.
 */
internal fun toggleVocabularyEntry(
    selectionNotice: MutableState<String>,
    vocabularySelection: MutableState<CratVocabularySelectionState>,
    item: CratWordItem,
    index: Int,
) {
    // A null candidate sets a notice and returns, leaving the selection unchanged.
    val candidate = item.vocabularySelectionCandidate(index)
    if (candidate == null) {
        selectionNotice.value = AppStrings.get(
            R.string.learning_crat_test_screen_1e203963,
            AppStrings.get(R.string.learning_crat_home_screen_df99cc79)
        )
        return
    }
    // toggle returns both the new state and a result. The state is written even when the result is
    // LimitReached, and only that result adds a notice.
    val toggle = vocabularySelection.value.toggle(candidate.id)
    vocabularySelection.value = toggle.state
    if (toggle.result == CratVocabularySelectionToggleResult.LimitReached) {
        selectionNotice.value = AppStrings.get(
            R.string.learning_crat_test_screen_39abd9de,
            AppStrings.get(R.string.learning_crat_home_screen_df99cc79)
        )
    }
}

/** Stops any playback, then enters or leaves word selection. */
internal fun toggleVocabularySelectionMode(
    audioPlayer: RemoteSpeechAudioPlayer,
    playbackJob: MutableState<Job?>,
    playbackWaiter: MutableState<CompletableDeferred<Boolean>?>,
    currentKey: MutableState<String>,
    playingLexemeId: MutableState<Int>,
    isBatchPlaying: MutableState<Boolean>,
    vocabularySelection: MutableState<CratVocabularySelectionState>,
) {
    // Playback is stopped before the mode changes, whichever way it switches.
    stopPlayback(audioPlayer, playbackJob, playbackWaiter, currentKey, playingLexemeId, isBatchPlaying)
    // An active selection is cancelled. Otherwise a new one begins from the current state.
    vocabularySelection.value = if (vocabularySelection.value.isActive) {
        vocabularySelection.value.cancel()
    } else {
        vocabularySelection.value.begin()
    }
}

/**
 * Opens the notebook's add page with the selected words and their jyutping, one per line. The
 * selection stays until the notebook reports the words added.
 */
internal fun continueToVocabularyNotebook(
    vocabularyCandidates: List<CratVocabularySelectionCandidate>,
    onOpenProductPath: (String) -> Unit,
    vocabularySelection: MutableState<CratVocabularySelectionState>,
) {
    // A null prefill opens nothing. Otherwise the route is built from the prefill's words and
    // pinyin, and its product path is passed to the navigation callback.
    val prefill = vocabularySelection.value.prefill(vocabularyCandidates) ?: return
    onOpenProductPath(AppRoutes.vocabularyAddRoute(prefill.words, prefill.pinyin).productPath)
}
