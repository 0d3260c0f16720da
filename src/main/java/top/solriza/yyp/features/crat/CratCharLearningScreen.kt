/*
 * A Compose screen for one page of character readings, with single-card playback, batch playback
 * and selection for the vocabulary notebook. The screen loads the page through a view model
 * whenever the account, page, sort or retry count changes, then draws the results as a grid of
 * cards over a bottom bar. Single-card and batch playback share the same holders for the current
 * key, the running job and the pending waiter, so starting either one first stops whatever is
 * playing. The player's end and error callbacks complete that waiter, which is how the playback
 * coroutines know when each clip has finished. Selection mode replaces the player bar with a
 * selection bar, and the selected readings are passed to the notebook route.
 */
package top.solriza.yyp.features.crat

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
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
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.media.AppMediaPlaybackSource
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer
import top.solriza.yyp.core.routing.AppRoutes
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyTokenData
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.core.ruby.RubyTokenTypography
import top.solriza.yyp.core.ruby.RubyTokenView
import top.solriza.yyp.core.ui.AppLoadingIndicator
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar
import top.solriza.yyp.core.ui.YypAdaptiveBox
import top.solriza.yyp.core.ui.yypReadableWidth
import top.solriza.yyp.features.learningbasics.LearningLanguageEffect

/**
 * One page of characters (100 per page, in PDF or common order), one card per reading. A tap plays
 * the reading, a long press shows its jyutping for a moment, the player bar plays the page from
 * the last position, and selection mode sends up to 20 readings to the vocabulary notebook.
 */
@Composable
fun CratCharLearningScreen(
    session: AuthSession?,
    page: Int,
    sort: String,
    onBack: () -> Unit,
    onOpenProductPath: (String) -> Unit,
    onRequireVip: () -> Unit,
    service: CratService = remember { CratService() }
) {
    val context = LocalContext.current
    // The store is rebuilt only when the context changes; it supplies both the saved playback
    // settings and the display preferences read below.
    val store = remember(context) { CratPlaybackSettingsStore(context) }
    val scope = rememberCoroutineScope()
    val gridState = rememberLazyGridState()
    val viewModel: CratCharLearningViewModel = viewModel(key = "crat-char-learning")
    val result = viewModel.result
    // Any sort other than pdf falls back to common, ignoring case and spaces: " PDF " becomes
    // "pdf", and "frequency" or an empty string becomes "common".
    val normalizedSort = if (sort.trim().lowercase() == "pdf") "pdf" else "common"
    // Each press of retry on the error panel increments this counter, which is a key of the
    // loading effect and so forces a new load.
    val retryKey = remember { mutableStateOf(0) }
    // Holders shared by the cards, the batch player and the selection helpers below.
    val currentKey = remember { mutableStateOf<String?>(null) }
    val currentIndex = remember { mutableStateOf(0) }
    // This value is saveable, so it survives recreation; that is why the loading effect later
    // clamps it to the size of the loaded page.
    val playbackStartIndex = rememberSaveable { mutableStateOf(0) }
    val isBatchPlaying = remember { mutableStateOf(false) }
    val playbackError = remember { mutableStateOf<String?>(null) }
    val selectionNotice = remember { mutableStateOf<String?>(null) }
    val playbackJob = remember { mutableStateOf<Job?>(null) }
    // This waiter is completed by the player callbacks: true when a clip ends, false when it
    // fails. A playback coroutine suspends on it until one of these happens.
    val playbackWaiter = remember { mutableStateOf<CompletableDeferred<Boolean>?>(null) }
    val settings = remember { mutableStateOf(CratPlaybackSettings.Default) }
    // These are the keys whose jyutping is shown for a moment while pinyin is hidden; revealPinyin
    // adds each one and later removes it.
    val revealedKeys = remember { mutableStateOf(emptySet<String>()) }
    val settingsVisible = rememberSaveable { mutableStateOf(false) }
    val showVipPrompt = rememberSaveable { mutableStateOf(false) }
    val vocabularySelection = rememberCratVocabularySelectionState("char")
    // When the learning language changes, pending error and notice texts are cleared so they are
    // not shown in the wrong language.
    LearningLanguageEffect {
        playbackError.value = null
        selectionNotice.value = null
    }
    // The display style, scheme and voice folder are read once per composition lifetime; changing
    // them elsewhere has no effect here until the screen is recreated.
    val displayStyle = remember { store.loadRubyDisplayStyle() }
    val pinyinScheme = remember { store.loadPinyinScheme() }
    val voiceFolder = remember { store.loadVoiceFolder() }
    val entries = result?.entries.orEmpty()
    val access = result?.access ?: CratAccessPolicy.Default
    // The callbacks both complete the waiter and then clear it, so a late second callback finds
    // nothing to complete.
    val player = remember(context) {
        RemoteSpeechAudioPlayer(
            context = context.applicationContext,
            onPlaybackEnded = {
                playbackWaiter.value?.complete(true)
                playbackWaiter.value = null
            },
            onPlaybackError = {
                playbackWaiter.value?.complete(false)
                playbackWaiter.value = null
            }
        )
    }

    // A new account, page, sort or retry stops playback before loading, so old audio never runs
    // over new cards; a fresh page starts at the top.
    LaunchedEffect(session?.openid, page, normalizedSort, retryKey.value) {
        // Playback stops before the fetch, so a clip from the previous page cannot mark or scroll
        // to a card on the new page.
        stopCharPlayback(player, playbackJob, playbackWaiter, currentKey, isBatchPlaying)
        val fetched = viewModel.loadIfNeeded(session, page, normalizedSort, service)
        val loaded = viewModel.result ?: return@LaunchedEffect
        // Only selected ids that still exist on the loaded page are kept, so ids from another page
        // cannot be sent to the notebook.
        vocabularySelection.value = vocabularySelection.value.retainValidEntryIds(
            loaded.entries.mapNotNullTo(mutableSetOf()) { it.vocabularySelectionCandidate?.id }
        )
        // For example, a saved start of 99 on a page of 40 entries becomes 39, and an empty page
        // gives 0.
        playbackStartIndex.value = playbackStartIndex.value.coerceIn(0, (loaded.entries.size - 1).coerceAtLeast(0))
        // The settings are loaded after the access policy is known, because the store is given
        // that policy along with the key.
        settings.value = store.load(CratPlaybackSettingsStore.CharKey, loaded.access, false)
        // The grid scrolls to the top only when a fresh fetch happened, not when the view model
        // already held this page.
        if (fetched) gridState.scrollToItem(0)
    }
    // Members may keep the playing card in view.
    LaunchedEffect(currentIndex.value, settings.value.autoScrollPlayingRow, access.isVip) {
        // The index check stops a stale index from scrolling past the end after the entries
        // shrink.
        if (settings.value.autoScrollPlayingRow && access.isVip && currentIndex.value in entries.indices) {
            gridState.animateScrollToItem(currentIndex.value)
        }
    }
    DisposableEffect(player) {
        // Keyed on the player, so if a new context builds a new player, the cleanup is tied to
        // that player instead.
        PlaybackDisposeEffect(player, playbackJob, playbackWaiter)
    }

    YypAdaptiveBox(modifier = Modifier.fillMaxSize()) { windowInfo ->
        Scaffold(
            topBar = {
                CenterAlignedTopAppBar(
                    title = cratCharLearningTitle,
                    navigationIcon = { IconButton(onClick = onBack, content = cratCharLearningBackIcon) },
                    actions = {
                        if (entries.isNotEmpty()) {
                            TextButton(
                                onClick = ToggleVocabularySelectionModeAction(
                                    player,
                                    playbackJob,
                                    playbackWaiter,
                                    currentKey,
                                    isBatchPlaying,
                                    vocabularySelection
                                )
                            ) {
                                // While selecting, this button shows the character button content;
                                // otherwise it shows the text that starts selection.
                                if (vocabularySelection.value.isActive) {
                                    cratLearningCharButton()
                                } else {
                                    Text(AppStrings.get(R.string.learning_crat_char_learning_screen_4407cee7))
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
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(cratPageBackground)
                    .padding(innerPadding)
            ) {
                // The width is capped at 1040 dp for every window class above compact, then padded
                // by the window's page margin.
                Column(
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .yypReadableWidth(
                            windowInfo,
                            mediumMaxWidth = 1040.dp,
                            expandedMaxWidth = 1040.dp,
                            largeMaxWidth = 1040.dp,
                            extraLargeMaxWidth = 1040.dp
                        )
                        .fillMaxSize()
                        .padding(horizontal = windowInfo.pageHorizontalPadding),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Spacer(Modifier.height(4.dp))
                    CratCharSummary(page, result?.total ?: 0, normalizedSort)
                    // Weight 1 lets the content area take all the height left below the summary.
                    Box(Modifier.weight(1f).fillMaxWidth()) {
                        when {
                            // Order matters here: once entries exist, the grid keeps showing them
                            // even while a reload runs or an error is reported.
                            viewModel.isLoading && entries.isEmpty() ->
                                AppLoadingIndicator(AppStrings.get(R.string.learning_crat_bucket_screens_837ddb9d))
                            viewModel.errorMessage.isNotBlank() && entries.isEmpty() ->
                                CratErrorPanel(viewModel.errorMessage) { retryKey.value += 1 }
                            entries.isEmpty() -> CratStatePanel(AppStrings.get(R.string.learning_crat_bucket_screens_41d5cef5))
                            else -> LazyVerticalGrid(
                                columns = GridCells.Fixed(windowInfo.adaptiveGridColumns(4, 6, 8, 8, 8)),
                                modifier = Modifier.fillMaxSize(),
                                state = gridState,
                                contentPadding = PaddingValues(bottom = 124.dp),
                                verticalArrangement = Arrangement.spacedBy(10.dp),
                                horizontalArrangement = Arrangement.spacedBy(10.dp)
                            ) {
                                // This bundles every shared holder into one item builder, which is
                                // then called with the grid item scope and the index.
                                val itemContent = CratCharItemContent(
                                    entries,
                                    displayStyle,
                                    pinyinScheme,
                                    vocabularySelection,
                                    player,
                                    playbackStartIndex,
                                    scope,
                                    currentKey,
                                    settings,
                                    revealedKeys,
                                    selectionNotice,
                                    playbackError,
                                    isBatchPlaying,
                                    playbackJob,
                                    playbackWaiter,
                                    currentIndex,
                                    voiceFolder
                                )
                                // Entry ids are the lazy keys, so they must be unique within a
                                // page; a duplicate id makes the grid throw.
                                items(entries.size, key = { entries[it].id }) { index -> itemContent(this, index) }
                            }
                        }
                    }
                }
                if (entries.isNotEmpty()) {
                    Box(Modifier.align(Alignment.BottomCenter).fillMaxWidth()) {
                        // Selection and batch playback do not share the bar: while selecting, the
                        // player bar and its toggle are hidden.
                        if (vocabularySelection.value.isActive) {
                            CratVocabularySelectionBar(
                                selectedCount = vocabularySelection.value.count,
                                itemName = AppStrings.get(R.string.learning_crat_char_learning_screen_582c5006),
                                onNext = ContinueToVocabularyNotebookAction(entries, onOpenProductPath, vocabularySelection),
                                floating = true
                            )
                        } else {
                            CratResponsivePlayerBar(
                                summaryText = AppStrings.get(
                                    R.string.learning_crat_word_learning_screen_712f8778,
                                    settings.value.repeatCount,
                                    settings.value.pauseSeconds,
                                    settings.value.playbackMode.label
                                ),
                                subtitle = AppStrings.get(
                                    R.string.learning_crat_word_learning_screen_e59a6b09,
                                    playbackStartIndex.value + 1
                                ),
                                isPlaying = isBatchPlaying.value,
                                onSettings = { settingsVisible.value = true },
                                onToggle = ToggleBatchPlaybackAction(
                                    entries,
                                    normalizedSort,
                                    scope,
                                    isBatchPlaying,
                                    player,
                                    playbackJob,
                                    playbackWaiter,
                                    currentKey,
                                    playbackError,
                                    playbackStartIndex,
                                    settings,
                                    access,
                                    showVipPrompt,
                                    currentIndex,
                                    voiceFolder
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    // Changes are checked against access as they are made, but they are written to the store only
    // on save.
    if (settingsVisible.value) {
        // Characters have no prebuilt TTS, so the sheet offers no playback mode.
        CratPlaybackSettingsSheet(
            title = AppStrings.get(R.string.learning_crat_char_learning_screen_436ba9f0),
            repeatLabel = AppStrings.get(R.string.learning_crat_char_learning_screen_ba07f139),
            settings = settings.value,
            access = access,
            ttsEnabled = false,
            showPlaybackMode = false,
            onSettingsChange = { settings.value = it.applying(access, false) },
            onBlockedFeature = onRequireVip,
            onSave = {
                store.save(CratPlaybackSettingsStore.CharKey, settings.value, access, false)
                stopCharPlayback(player, playbackJob, playbackWaiter, currentKey, isBatchPlaying)
            },
            onDismiss = { settingsVisible.value = false }
        )
    }
    // The batch loop raises this flag when a non-member reaches the card limit; confirming closes
    // it and calls onRequireVip.
    CratVipPromptDialog(
        visible = showVipPrompt.value,
        onDismiss = { showVipPrompt.value = false },
        onConfirm = {
            showVipPrompt.value = false
            onRequireVip()
        }
    )
    // A null message becomes an empty string here, and dismissing the dialog sets it back to null.
    CratPlaybackErrorDialog(message = playbackError.value.orEmpty(), onDismiss = { playbackError.value = null })
    CratSelectionNoticeDialog(message = selectionNotice.value.orEmpty(), onDismiss = { selectionNotice.value = null })
}

// The page's range (100 characters a page) and the order it follows.
@Composable
private fun CratCharSummary(page: Int, total: Int, sort: String) {
    // For example, with a page size of 100, page 3 starts at 201; page 0 or a negative page is
    // treated as page 1.
    val start = (page.coerceAtLeast(1) - 1) * CratService.PageSize + 1
    // With a total of 250, page 3 ends at 250 rather than 300.
    val end = minOf(total, page.coerceAtLeast(1) * CratService.PageSize)
    Column(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Text(
            text = AppStrings.get(R.string.learning_crat_bucket_screens_5410f47d),
            color = cratBrandText,
            fontWeight = FontWeight.Bold
        )
        // The range is hidden when it is empty, for example while the total is still 0, or on page
        // 4 of 250 where the start is 301 and the end is 250.
        if (end >= start) {
            Text(
                text = AppStrings.get(R.string.learning_crat_word_learning_screen_4721eab2, start, end),
                color = cratMutedText,
                style = MaterialTheme.typography.bodySmall
            )
        }
        // The same test decides the sort label, so only the exact value "pdf" shows the pdf label.
        Text(
            text = AppStrings.get(
                if (sort == "pdf") R.string.learning_crat_bucket_screens_af900c3a else R.string.learning_crat_bucket_screens_b0ae3ff8
            ),
            color = cratMutedText,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * One reading of a character: the character with its jyutping (blurred until shown), a "2/3"
 * badge when the character has several readings, and a check or play/stop mark.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun CratCharCard(
    entry: CratCharEntry,
    isActive: Boolean,
    selectionMode: Boolean,
    selected: Boolean,
    showPinyin: Boolean,
    displayStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
    onPlay: () -> Unit,
    onToggleContent: () -> Unit,
) {
    val pronunciation = entry.pronunciation
    // A tap plays or stops the card, and a long press calls onToggleContent.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(96.dp)
            .combinedClickable(onClick = onPlay, onLongClick = onToggleContent),
        shape = RoundedCornerShape(10.dp),
        color = if (selected) cratSelectionWash else cratSurface,
        border = when {
            // Selection outranks the playing state, so a selected card that is playing keeps the
            // thick green border.
            selected -> BorderStroke(2.dp, cratSelectionGreen)
            isActive -> BorderStroke(1.dp, cratPrimaryBlue)
            else -> BorderStroke(1.dp, cratPanelBorder)
        }
    ) {
        Box(Modifier.fillMaxSize().padding(6.dp)) {
            // A card with no pronunciation is never blurred, since there is nothing to hide.
            RubyTokenView(
                data = RubyTokenData.fromRaw(
                    text = entry.item.hanzi,
                    rawPinyin = pronunciation?.displayText.orEmpty(),
                    pinyinScheme = pinyinScheme
                ),
                modifier = Modifier.align(Alignment.Center),
                isActive = isActive,
                displayStyle = displayStyle,
                pinyinBlur = pronunciation != null && !showPinyin,
                typography = RubyTokenTypography.cratCharacterCard
            )
            if (entry.variantCount > 1) {
                // variantIndex is zero-based: the second of three readings shows "2/3".
                Text(
                    text = "${entry.variantIndex + 1}/${entry.variantCount}",
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .background(cratPrimaryWash, RoundedCornerShape(4.dp))
                        .padding(horizontal = 4.dp, vertical = 1.dp),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelSmall
                )
            }
            // Cards without a pronunciation, and unselected cards in selection mode, show no
            // corner icon at all.
            if (selected) {
                Icon(
                    Icons.Filled.CheckCircle,
                    contentDescription = AppStrings.get(R.string.learning_crat_char_learning_screen_743aaf95),
                    modifier = Modifier.align(Alignment.BottomEnd).size(18.dp),
                    tint = cratSelectionGreen
                )
            } else if (!selectionMode && pronunciation != null) {
                Icon(
                    if (isActive) Icons.Filled.Stop else Icons.Filled.PlayArrow,
                    contentDescription = AppStrings.get(
                        if (isActive) R.string.learning_crat_char_learning_screen_91c9b2b1 else R.string.learning_crat_char_learning_screen_21925350
                    ),
                    modifier = Modifier.align(Alignment.BottomEnd).size(18.dp),
                    tint = cratPrimaryBlue
                )
            }
        }
    }
}

/**
 * Shows a key's jyutping for three seconds when pinyin is hidden; with pinyin shown it changes
 * nothing. Characters and words share it.
 */
internal fun revealPinyin(
    coroutineScope: CoroutineScope,
    settings: MutableState<CratPlaybackSettings>,
    revealedKeys: MutableState<Set<String>>,
    key: String,
) {
    // Pressing again while a key is already revealed does nothing, so a second press starts no
    // second timer and does not extend the first.
    if (settings.value.showPinyin || key in revealedKeys.value) return
    // Assigning a new set instead of changing the old one lets Compose see the change and redraw
    // the card.
    revealedKeys.value = revealedKeys.value + key
    coroutineScope.launch {
        // After three seconds the key is removed again; if the scope is cancelled first, the key
        // stays in the set.
        delay(3_000)
        revealedKeys.value = revealedKeys.value - key
    }
}

/**
 * This function is safe to call when nothing is playing, since every step tolerates a null or idle
 * holder. Callers use it to reset all shared playback state.
 */
private fun stopCharPlayback(
    audioPlayer: RemoteSpeechAudioPlayer,
    playbackJobState: MutableState<Job?>,
    playbackWaiterState: MutableState<CompletableDeferred<Boolean>?>,
    currentKeyState: MutableState<String?>,
    isBatchPlayingState: MutableState<Boolean>,
) {
    // The job is cancelled before the waiter, so a coroutine woken by the waiter's cancellation is
    // already cancelled and cannot go on to the next clip.
    playbackJobState.value?.cancel()
    playbackJobState.value = null
    playbackWaiterState.value?.cancel()
    playbackWaiterState.value = null
    currentKeyState.value = null
    isBatchPlayingState.value = false
    // The player is stopped last, after the holders are cleared; any error callback it fires then
    // finds no waiter.
    audioPlayer.stop()
}

// Plays one reading's syllables with the page settings' source, through the word screen's helper
// (characters have no TTS, so tokens are always used).
private suspend fun playCharEntry(
    audioPlayer: RemoteSpeechAudioPlayer,
    playbackWaiterState: MutableState<CompletableDeferred<Boolean>?>,
    settingsState: MutableState<CratPlaybackSettings>,
    voiceFolder: String,
    pronunciation: CratPronunciation,
    audioSource: AppMediaPlaybackSource?,
): Boolean = playPronunciationMedia(
    accessPolicy = CratAccessPolicy.Default,
    isOnline = false,
    playbackSettingsState = settingsState,
    player = audioPlayer,
    waiterState = playbackWaiterState,
    serviceUrl = voiceFolder,
    pronunciation = pronunciation,
    audioSource = audioSource,
)

/**
 * Adds or removes one reading while selecting. A reading without jyutping cannot be added, and a
 * 21st is refused; both leave a notice.
 */
internal fun toggleVocabularyEntry(
    selectionNoticeState: MutableState<String?>,
    vocabularySelectionState: MutableState<CratVocabularySelectionState>,
    entry: CratCharEntry,
) {
    val itemName = AppStrings.get(R.string.learning_crat_char_learning_screen_582c5006)
    val candidate = entry.vocabularySelectionCandidate
    if (candidate == null) {
        // A reading with no candidate can never be selected, and the notice names the item type.
        selectionNoticeState.value = AppStrings.get(R.string.learning_crat_test_screen_1e203963, itemName)
        return
    }
    val toggle = vocabularySelectionState.value.toggle(candidate.id)
    // The returned state is always stored, including when the limit is hit, so the selection and
    // its result stay together.
    vocabularySelectionState.value = toggle.state
    if (toggle.result == CratVocabularySelectionToggleResult.LimitReached) {
        selectionNoticeState.value = AppStrings.get(R.string.learning_crat_test_screen_39abd9de, itemName)
    }
}

/**
 * Tapping the playing card, or any card during batch play, stops; otherwise the card's reading
 * plays once and the batch player will start from it next time.
 */
internal fun playEntry(
    coroutineScope: CoroutineScope,
    playbackErrorState: MutableState<String?>,
    currentKeyState: MutableState<String?>,
    isBatchPlayingState: MutableState<Boolean>,
    audioPlayer: RemoteSpeechAudioPlayer,
    playbackJobState: MutableState<Job?>,
    playbackWaiterState: MutableState<CompletableDeferred<Boolean>?>,
    playbackStartIndexState: MutableState<Int>,
    currentIndexState: MutableState<Int>,
    voiceFolder: String,
    entry: CratCharEntry,
    index: Int,
) {
    // This makes every card a stop button during batch play, and tapping the playing card again
    // stops it.
    if (currentKeyState.value == entry.id || isBatchPlayingState.value) {
        stopCharPlayback(audioPlayer, playbackJobState, playbackWaiterState, currentKeyState, isBatchPlayingState)
        return
    }
    val pronunciation = entry.pronunciation
    // A reading with no playable tokens shows the word screen's error and does not touch the
    // current playback.
    if (pronunciation == null || pronunciation.playableTokens.isEmpty()) {
        playbackErrorState.value = AppStrings.get(R.string.learning_crat_word_learning_screen_68baca31)
        return
    }
    // Any earlier single play is stopped first, so its job and waiter cannot finish and clear the
    // new card's key.
    stopCharPlayback(audioPlayer, playbackJobState, playbackWaiterState, currentKeyState, isBatchPlayingState)
    playbackErrorState.value = null
    // Recording the index here makes the next batch start from the card just tapped.
    playbackStartIndexState.value = index
    currentIndexState.value = index
    currentKeyState.value = entry.id
    // Single plays use a fresh default holder instead of the page settings, so the page's settings
    // are not applied here.
    val settingsState = mutableStateOf(CratPlaybackSettings.Default)
    playbackJobState.value = coroutineScope.launch {
        if (!playCharEntry(audioPlayer, playbackWaiterState, settingsState, voiceFolder, pronunciation, null)) {
            playbackErrorState.value = AppStrings.get(R.string.learning_crat_char_learning_screen_78dfeae8)
        }
        // After one clip the job clears its own holders and stops the player; isBatchPlaying was
        // already false.
        playbackJobState.value = null
        playbackWaiterState.value = null
        currentKeyState.value = null
        audioPlayer.stop()
    }
}

/** Stops any playback, then enters or leaves selection. */
internal fun toggleVocabularySelectionMode(
    audioPlayer: RemoteSpeechAudioPlayer,
    playbackJobState: MutableState<Job?>,
    playbackWaiterState: MutableState<CompletableDeferred<Boolean>?>,
    currentKeyState: MutableState<String?>,
    isBatchPlayingState: MutableState<Boolean>,
    vocabularySelectionState: MutableState<CratVocabularySelectionState>,
) {
    stopCharPlayback(audioPlayer, playbackJobState, playbackWaiterState, currentKeyState, isBatchPlayingState)
    // Cancelling ends selection mode, and beginning starts it from the current state.
    vocabularySelectionState.value = if (vocabularySelectionState.value.isActive) {
        vocabularySelectionState.value.cancel()
    } else {
        vocabularySelectionState.value.begin()
    }
}

/** Opens the notebook's add page with the selected characters and readings, one per line. */
internal fun continueToVocabularyNotebook(
    entries: List<CratCharEntry>,
    onOpenProductPath: (String) -> Unit,
    vocabularySelectionState: MutableState<CratVocabularySelectionState>,
) {
    // When prefill gives null, the call returns and no route opens.
    val prefill = vocabularySelectionState.value.prefill(entries.mapNotNull { it.vocabularySelectionCandidate }) ?: return
    // The prefill words and readings become the add route, which is opened through the product
    // path callback.
    onOpenProductPath(AppRoutes.vocabularyAddRoute(prefill.words, prefill.pinyin).productPath)
}

/**
 * Starts or stops playing the page from the saved start card: each reading repeatCount times with
 * the pause between, skipping cards without jyutping. Without membership, play stops after
 * batchPlayLimit cards (0 means no limit) and the membership prompt opens.
 */
internal fun toggleBatchPlayback(
    entries: List<CratCharEntry>,
    normalizedSort: String,
    coroutineScope: CoroutineScope,
    isBatchPlayingState: MutableState<Boolean>,
    audioPlayer: RemoteSpeechAudioPlayer,
    playbackJobState: MutableState<Job?>,
    playbackWaiterState: MutableState<CompletableDeferred<Boolean>?>,
    currentKeyState: MutableState<String?>,
    playbackErrorState: MutableState<String?>,
    playbackStartIndexState: MutableState<Int>,
    settingsState: MutableState<CratPlaybackSettings>,
    access: CratAccessPolicy,
    showVipPromptState: MutableState<Boolean>,
    currentIndexState: MutableState<Int>,
    voiceFolder: String,
) {
    // The flag is read before stopping, because stopping clears it; a press during playback
    // therefore only stops.
    val wasPlaying = isBatchPlayingState.value
    stopCharPlayback(audioPlayer, playbackJobState, playbackWaiterState, currentKeyState, isBatchPlayingState)
    // An empty page never starts, which also makes the lastIndex clamp below valid.
    if (wasPlaying || entries.isEmpty()) return
    playbackErrorState.value = null
    isBatchPlayingState.value = true
    // For example, a saved start of 120 on a page of 100 entries becomes 99.
    val startIndex = playbackStartIndexState.value.coerceIn(0, entries.lastIndex)
    // The repeat count and pause are copied once, so changes made while playing do not affect this
    // run.
    val settings = settingsState.value
    // For example, a pause of 1.5 seconds gives 1500 ms, and fractions below a millisecond are
    // dropped.
    val pauseMillis = (settings.pauseSeconds * 1000f).toLong()
    playbackJobState.value = coroutineScope.launch {
        var playedCount = 0
        for (index in startIndex until entries.size) {
            val entry = entries[index]
            val pronunciation = entry.pronunciation
            // Skipped cards do not count toward the limit and do not move the start index.
            if (pronunciation == null || pronunciation.playableTokens.isEmpty()) continue
            // The limit is checked before counting, so with a limit of 10, ten cards play and the
            // prompt opens on the eleventh playable one. A limit of 0 never stops playback.
            if (!access.isVip && access.batchPlayLimit > 0 && playedCount >= access.batchPlayLimit) {
                showVipPromptState.value = true
                break
            }
            // A repeat count of 0 plays nothing, yet the card is still counted and still marked as
            // current.
            playedCount += 1
            // The start index follows the loop, so pressing play again after a stop resumes at
            // this card.
            playbackStartIndexState.value = index
            currentIndexState.value = index
            currentKeyState.value = entry.id
            // The media id is unique per sort, card and repeat: the second repeat of card 5 in pdf
            // order is "crat-char-pdf-5-1".
            repeat(settings.repeatCount) { repeatIndex ->
                val source = AppMediaPlaybackSource(
                    mediaId = "crat-char-$normalizedSort-$index-$repeatIndex",
                    url = "",
                    subtitle = listOf(entry.item.hanzi, pronunciation.displayText).filter { it.isNotBlank() }.joinToString(" · "),
                    mediaCardSubtitleResourceId = R.string.learning_crat_char_learning_screen_2a273c94,
                )
                // A failure ends the whole batch instead of skipping to the next card.
                if (!playCharEntry(audioPlayer, playbackWaiterState, settingsState, voiceFolder, pronunciation, source)) {
                    playbackErrorState.value = AppStrings.get(R.string.learning_crat_char_learning_screen_78dfeae8)
                    // The job holder is cleared first, so stopCharPlayback does not cancel the
                    // coroutine that is calling it.
                    playbackJobState.value = null
                    stopCharPlayback(audioPlayer, playbackJobState, playbackWaiterState, currentKeyState, isBatchPlayingState)
                    return@launch
                }
                // The pause also follows each card's final repeat, so it separates cards as well
                // as repeats.
                delay(pauseMillis)
            }
        }
        // The same order applies at the natural end: clear the job, then reset the flag, key and
        // player.
        playbackJobState.value = null
        stopCharPlayback(audioPlayer, playbackJobState, playbackWaiterState, currentKeyState, isBatchPlayingState)
    }
}
