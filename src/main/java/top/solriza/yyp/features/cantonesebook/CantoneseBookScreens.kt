/*
 * Builds two Compose screens: a book list and a book detail with shared playback and recording
 * helpers. The list screen reads its paged state from a view model and routes each tap to the
 * detail path or to a membership dialog. The detail screen owns all mutable state for one book:
 * the loaded detail, the selected sentence, the notice message, the playback rate and the
 * paragraph waiting for microphone permission. It also owns three controllers, for book audio,
 * word audio and recording. The top-level helpers receive these state holders and stop the other
 * audio sources before starting their own.
 */
package top.solriza.yyp.features.cantonesebook

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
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
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController
import top.solriza.yyp.core.network.apiUserVisibleErrorMessage
import top.solriza.yyp.core.ruby.RubyReadingSizeSettings
import top.solriza.yyp.core.settings.rememberContentScriptMode
import top.solriza.yyp.core.ui.CenterAlignedTopAppBar
import top.solriza.yyp.features.audio.AudioContentNeedVipCard
import top.solriza.yyp.features.audio.AudioContentPlaybackController
import top.solriza.yyp.features.audio.AudioContentSettingsStore
import top.solriza.yyp.features.audio.AudioSubtitlePreferencesScope
import top.solriza.yyp.features.audio.audioBrandText
import top.solriza.yyp.features.audio.audioContentSubtitlePreferenceCategoryKey
import top.solriza.yyp.features.audio.audioMutedText
import top.solriza.yyp.features.audio.audioPageBackground
import top.solriza.yyp.features.audio.audioPanelBorder
import top.solriza.yyp.features.audio.audioSurface

/**
 * The book list: the header promotion, then the books as a list or grid with load more. Guests
 * see the first page only; a members-only book asks to open the membership page.
 */
@Composable
fun CantoneseBookListScreen(
    session: AuthSession?,
    onBack: () -> Unit,
    onOpenProductPath: (String) -> Unit,
    onOpenProfileVip: () -> Unit,
    onRequireLogin: () -> Unit,
    service: CantoneseBookService = remember { CantoneseBookService() },
    viewModel: CantoneseBookListViewModel = viewModel(key = "cantonese-book-list"),
) {
    // Retry and load-more launch their work in this scope, so that work is cancelled when the
    // screen leaves composition.
    val scope = rememberCoroutineScope()
    // Holds the members-only book that was tapped; while it is non-null the membership dialog is
    // shown, and both buttons clear it.
    var vipItem by remember { mutableStateOf<CantoneseBookListItem?>(null) }
    val contentScriptMode = rememberContentScriptMode()
    // Runs again when the script mode or the signed-in user changes; the view model decides
    // whether a load is actually needed.
    LaunchedEffect(contentScriptMode, session?.openid) {
        viewModel.loadInitialIfNeeded(session, service)
    }

    // Confirming first closes the dialog and then opens the membership page; dismissing only
    // closes it.
    vipItem?.let {
        AlertDialog(
            onDismissRequest = { vipItem = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        vipItem = null
                        onOpenProfileVip()
                    },
                    content = ComposableSingletonsCantoneseBookScreens.`lambda$1642201591`,
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { vipItem = null },
                    content = ComposableSingletonsCantoneseBookScreens.`lambda$1732557699`,
                )
            },
            title = ComposableSingletonsCantoneseBookScreens.`lambda$-1053388670`,
            text = { Text(AppStrings.get(R.string.learning_cantonese_book_screens_d323e80e)) },
        )
    }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = ComposableSingletonsCantoneseBookScreens.`lambda$420667257`,
                navigationIcon = {
                    IconButton(onClick = onBack, content = ComposableSingletonsCantoneseBookScreens.`lambda$-1438040039`)
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = audioPageBackground),
            )
        },
        containerColor = audioPageBackground,
    ) { innerPadding ->
        CantoneseBookAdaptiveListContent(
            loading = viewModel.loading,
            errorText = viewModel.errorText,
            items = viewModel.items,
            headerPromotion = viewModel.headerPromotion,
            hasNext = viewModel.hasNext,
            isGuest = viewModel.isGuest,
            isSignedIn = session?.isValid == true,
            loadingMore = viewModel.loadingMore,
            onPromotionClick = { promotion ->
                if (promotion.hasNavigationTarget) onOpenProductPath(promotion.path)
            },
            onItemClick = { item ->
                if (item.needVip) {
                    // A members-only book never navigates; it only opens the dialog above.
                    vipItem = item
                } else {
                    // Other books open their detail path, built from the book's uuid and its
                    // access token.
                    onOpenProductPath(cantoneseBookDetailProductPath(item.uuid, item.accessToken))
                }
            },
            onRetry = { scope.launch(block = CantoneseBookListReloadLambda(viewModel, session, service)) },
            onRequireLogin = onRequireLogin,
            onLoadMore = { scope.launch(block = CantoneseBookListLoadMoreLambda(viewModel, session, service)) },
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
        )
    }
}

/**
 * A book: its sentences with jyutping, played from any sentence over the book's one audio file,
 * word audio, and per paragraph the read-after controls (original, record, your take, play all).
 * The rate and read-after choices are kept in the settings store.
 */
@Composable
fun CantoneseBookDetailScreen(
    session: AuthSession?,
    uuid: String,
    accessToken: String,
    rubyReadingSizeSettings: RubyReadingSizeSettings,
    onBack: () -> Unit,
    onOpenProfileVip: () -> Unit,
    service: CantoneseBookService = remember { CantoneseBookService() },
) {
    // The context keys the settings store and all three controllers, so a new context creates
    // fresh instances of each.
    val context = LocalContext.current
    val settingsStore = remember(context) { AudioContentSettingsStore(context) }
    // Subtitle preferences are stored under a category shared by all Cantonese books rather than
    // per book.
    val preferenceScope = remember {
        AudioSubtitlePreferencesScope.audioContentCategory(audioContentSubtitlePreferenceCategoryKey("cantonese-books"))
    }
    // The display style and pinyin scheme are read once and are not changed from this screen.
    val displayStyle = remember { settingsStore.loadRubyDisplayStyle() }
    val pinyinScheme = remember { settingsStore.loadPinyinScheme() }
    // Kept as a MutableState rather than a delegate because the top-level helpers receive it and
    // read its current value when they run.
    val detail = remember { mutableStateOf<CantoneseBookDetail?>(null) }
    var loading by remember { mutableStateOf(true) }
    var errorText by remember { mutableStateOf("") }
    // Retry increments this value; it is a key of the loading effect, so each increment triggers a
    // new fetch.
    var reloadKey by remember { mutableIntStateOf(0) }
    val noticeText = remember { mutableStateOf<String?>(null) }
    val preferences = remember { mutableStateOf(settingsStore.loadSubtitlePreferences(preferenceScope)) }
    val playbackRate = remember { mutableStateOf(settingsStore.loadCantoneseBookPlaybackRate()) }
    var readAfterEnabled by remember { mutableStateOf(settingsStore.loadCantoneseBookReadAfterEnabled()) }
    var showSettings by remember { mutableStateOf(false) }
    // -1 means no sentence is selected. Starting playback from a sentence sets it, and stopping or
    // pausing resets it.
    val selectedSentenceIndex = remember { mutableIntStateOf(-1) }
    // The paragraph whose recording is waiting on the permission dialog, or -1 when no recording
    // is waiting.
    val pendingRecordingParagraphIndex = remember { mutableIntStateOf(-1) }
    // Built on the application context so it does not hold the activity.
    val playback = remember(context) { AudioContentPlaybackController(context.applicationContext) }
    // Messages from word playback go into noticeText, which shows them in the notice dialog below.
    val wordPlayback = remember(context) { MediaSubtitleWordPlaybackController(context) { noticeText.value = it } }
    val recording = remember { CantoneseBookRecordingController() }
    val listState = rememberLazyListState()
    val contentScriptMode = rememberContentScriptMode()

    // The result built from the three controllers is disposed when the screen leaves composition
    // or when any controller instance changes.
    DisposableEffect(playback, recording, wordPlayback) {
        CantoneseBookDetailDisposable(playback, recording, wordPlayback)
    }

    // The recording asked for before the permission dialog starts once the permission is granted.
    val microphonePermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        val paragraphIndex = pendingRecordingParagraphIndex.intValue
        // Cleared before acting, so a later permission result with no new request cannot start a
        // recording for an old paragraph.
        pendingRecordingParagraphIndex.intValue = -1
        val current = detail.value
        // A refusal only shows a notice; the pending recording is dropped.
        if (!granted) {
            noticeText.value = AppStrings.get(R.string.media_7d3e8d489924)
        } else if (paragraphIndex >= 0 && current != null) {
            // Recording starts only if a paragraph was waiting and the book is still loaded; if a
            // reload failed in the meantime, nothing starts.
            startReadAfterRecording(recording, context, current, paragraphIndex, noticeText)
        }
    }

    // Refetches when the script mode, the user, the book or reloadKey changes. All audio is
    // stopped first so the previous book's sound does not carry over.
    LaunchedEffect(contentScriptMode, session?.openid, uuid, accessToken, reloadKey) {
        loading = true
        errorText = ""
        wordPlayback.stop()
        recording.stopActivity()
        playback.stop()
        // The previous selection would point into the old sentence list, so it is cleared.
        selectedSentenceIndex.intValue = -1
        try {
            val loaded = service.fetchDetail(session, uuid, accessToken)
            detail.value = loaded
            // The recording controller loads the takes for this book's uuid before any read-after
            // control can use them.
            recording.load(context.applicationContext, loaded.uuid)
            // Only playable books prepare audio. The saved rate is applied before prepare so
            // playback starts at that rate.
            if (loaded.isPlayable) {
                playback.updateNowPlaying(title = loaded.title)
                playback.updatePlaybackRate(playbackRate.value)
                playback.prepare(loaded.audioUrl, loaded.durationMilliseconds)
            }
        } catch (exception: CancellationException) {
            // Rethrown so that a cancelled fetch, caused by a key change or by leaving the screen,
            // is not shown as a load error.
            throw exception
        } catch (exception: Exception) {
            // Dropping the old detail makes the layout show the error instead of a stale book.
            detail.value = null
            errorText = apiUserVisibleErrorMessage(
                exception,
                AppStrings.get(R.string.learning_cantonese_book_adaptive_layouts_8c4d505e),
            )
        } finally {
            // Runs on success, failure and cancellation, so the spinner never remains on screen.
            loading = false
        }
    }

    val current = detail.value
    val sentences = current?.mediaParagraphs.orEmpty()
    // The active sentence is derived from the playback position only after playback has started or
    // moved. Before that the value is -1, which also disables auto-scroll.
    val activeSentenceIndex = if (playback.isPlaying || playback.positionMilliseconds > 0L) {
        activeParagraphIndexFor(sentences, playback.positionMilliseconds)
    } else {
        -1
    }
    // Sentence indexes run across the whole book; each paragraph starts after the ones before it.
    val paragraphStartIndexes = remember(current) {
        // For example, paragraphs with indexes 0, 1 and 2 holding 3, 2 and 4 sentences map to {0:
        // 0, 1: 3, 2: 5}.
        var start = 0
        current?.paragraphs.orEmpty().associate { paragraph ->
            (paragraph.index to start).also { start += paragraph.sentences.size }
        }
    }
    // Auto-scroll follows the paragraph of the playing sentence. In one column the summary is the
    // list's first item (the list then ends with one more item than in two panes).
    LaunchedEffect(activeSentenceIndex, preferences.value.autoScroll) {
        // Auto-scroll does not run while playback is paused, even though the active sentence stays
        // at the last position.
        if (current == null || activeSentenceIndex < 0 || !preferences.value.autoScroll || !playback.isPlaying) {
            return@LaunchedEffect
        }
        // With the starts {0: 0, 1: 3, 2: 5} and active sentence 4, paragraphs 0 and 1 start at or
        // before 4, so the position is 1.
        val paragraphPosition = current.paragraphs.indexOfLast { (paragraphStartIndexes[it.index] ?: 0) <= activeSentenceIndex }
        // For example, with 5 paragraphs two panes give 6 items and one column gives 7. A count
        // above 6 means the summary comes first and adds 1 to the target.
        val hasSummaryItem = listState.layoutInfo.totalItemsCount > current.paragraphs.size + 1
        if (paragraphPosition >= 0) {
            listState.animateScrollToItem(paragraphPosition + if (hasSummaryItem) 1 else 0)
        }
    }

    // Blank or null messages show no dialog; dismissing or confirming clears the message.
    noticeText.value?.takeIf { it.isNotBlank() }?.let { message ->
        AlertDialog(
            onDismissRequest = { noticeText.value = null },
            confirmButton = {
                TextButton(
                    onClick = { noticeText.value = null },
                    content = ComposableSingletonsCantoneseBookScreens.`lambda$1073869307`,
                )
            },
            title = ComposableSingletonsCantoneseBookScreens.`lambda$-1053388670`,
            text = { Text(message) },
        )
    }

    // Shown only with a loaded book, because the sheet's subtitle capabilities come from the
    // detail. A rate change is saved and also applied to the audio that is playing.
    if (showSettings && current != null) {
        CantoneseBookPlaybackSettingsSheet(
            preferences = preferences.value,
            capabilities = current.subtitleCapabilities,
            playbackRate = playbackRate.value,
            readAfterEnabled = readAfterEnabled,
            onPreferencesChange = { next ->
                preferences.value = next.normalized()
                settingsStore.saveSubtitlePreferences(next, preferenceScope)
            },
            onPlaybackRateChange = { rate ->
                playbackRate.value = rate
                settingsStore.saveCantoneseBookPlaybackRate(rate)
                playback.updatePlaybackRate(rate)
            },
            onReadAfterEnabledChange = { enabled ->
                readAfterEnabled = enabled
                settingsStore.saveCantoneseBookReadAfterEnabled(enabled)
            },
            onDismiss = { showSettings = false },
        )
    }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = ComposableSingletonsCantoneseBookScreens.`lambda$-120981923`,
                navigationIcon = {
                    IconButton(onClick = onBack, content = ComposableSingletonsCantoneseBookScreens.`lambda$246007549`)
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = audioPageBackground),
            )
        },
        bottomBar = {
            if (current != null) {
                // The player bar exists only once a book is loaded; seeking goes directly to the
                // playback controller.
                CantoneseBookAdaptivePlayerBar(
                    detail = current,
                    playback = playback,
                    onStop = StopBookPlaybackAction(playback, detail, selectedSentenceIndex, playbackRate),
                    onToggle = TogglePlaybackAction(
                        recording, onOpenProfileVip, wordPlayback, playback, detail, noticeText, selectedSentenceIndex,
                        playbackRate,
                    ),
                    onSeek = { positionMilliseconds -> playback.seekTo(positionMilliseconds) },
                    onSettings = { showSettings = true },
                )
            }
        },
        containerColor = audioPageBackground,
    ) { innerPadding ->
        CantoneseBookAdaptiveDetailLayout(
            loading = loading,
            errorText = errorText,
            detail = current,
            listState = listState,
            onRetry = { reloadKey += 1 },
            summary = { book -> CantoneseBookDetailSummary(book, onOpenProfileVip) },
            subtitleItems = { book ->
                if (book.paragraphs.isEmpty()) {
                    // A book with no paragraphs shows a single placeholder row.
                    item(content = ComposableSingletonsCantoneseBookScreens.`lambda$-579648872`)
                } else {
                    // Built once each time the list content is built and shared by every paragraph
                    // row.
                    val paragraphItem = CantoneseBookParagraphItem(
                        book.paragraphs, paragraphStartIndexes, book, playback, activeSentenceIndex, recording,
                        selectedSentenceIndex, playbackRate, onOpenProfileVip, wordPlayback, context,
                        microphonePermissionLauncher, displayStyle, pinyinScheme, rubyReadingSizeSettings, preferences,
                        detail, noticeText, pendingRecordingParagraphIndex, readAfterEnabled,
                    )
                    // Compose requires the paragraph ids used as keys to be unique within this
                    // list.
                    items(count = book.paragraphs.size, key = { index -> book.paragraphs[index].id }) { index ->
                        paragraphItem(this, index)
                    }
                }
            },
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
        )
    }
}

/** The book's title and sentence count, with the membership card when it cannot be played. */
@Composable
private fun CantoneseBookDetailSummary(
    detail: CantoneseBookDetail,
    onOpenProfileVip: () -> Unit,
) {
    // The summary card is followed by a membership card only for members-only books.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = audioSurface,
        border = BorderStroke(1.dp, audioPanelBorder),
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // A blank title falls back to a default label.
            Text(
                text = detail.title.ifBlank { AppStrings.get(R.string.learning_cantonese_book_models_99de8fcc) },
                color = audioBrandText,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge,
            )
            // The count is the number of entries in mediaParagraphs, the same list that playback
            // indexes by sentence.
            Text(
                text = AppStrings.get(R.string.learning_cantonese_book_screens_5e991254, detail.mediaParagraphs.size),
                color = audioMutedText,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
    if (detail.needVip) {
        AudioContentNeedVipCard(onOpenVip = onOpenProfileVip)
    }
}

/** Plays the book from the given sentence to the end, at the chosen rate; a locked book asks for membership. */
internal fun playFromParagraph(
    recording: CantoneseBookRecordingController,
    onRequireVip: () -> Unit,
    wordPlayback: MediaSubtitleWordPlaybackController,
    playback: AudioContentPlaybackController,
    detail: MutableState<CantoneseBookDetail?>,
    noticeText: MutableState<String?>,
    playbackRate: MutableState<Float>,
    selectedSentenceIndex: MutableIntState,
    sentenceIndex: Int,
) {
    // Nothing happens until the detail is loaded.
    val current = detail.value ?: return
    // For content that isn't playable, the VIP prompt is shown and nothing plays.
    if (!current.isPlayable) {
        onRequireVip()
        return
    }
    // Playback never starts while a recording is in progress.
    if (recording.isRecording) return
    // An index outside the sentence list does nothing, and playback state is left as it was.
    val sentence = current.mediaParagraphs.getOrNull(sentenceIndex) ?: return
    // Word audio and take playback stop so that only the book's audio is heard.
    wordPlayback.stop()
    recording.stopPlayback()
    selectedSentenceIndex.intValue = sentenceIndex
    noticeText.value = null
    // The saved rate is set again before each start, so playback always uses the current setting.
    playback.updatePlaybackRate(playbackRate.value)
    // Playback starts at the sentence's start time within the book's single audio file and
    // continues from there.
    playback.playFrom(current.audioUrl, current.durationMilliseconds, sentence.startMilliseconds)
}

/**
 * Plays the paragraph's original audio from its first sentence; pauses instead when that first
 * sentence is the one playing.
 */
internal fun playOriginalParagraph(
    paragraphStartIndexes: Map<Int, Int>,
    playback: AudioContentPlaybackController,
    activeParagraphIndex: Int,
    detail: MutableState<CantoneseBookDetail?>,
    selectedSentenceIndex: MutableIntState,
    playbackRate: MutableState<Float>,
    recording: CantoneseBookRecordingController,
    onRequireVip: () -> Unit,
    wordPlayback: MediaSubtitleWordPlaybackController,
    noticeText: MutableState<String?>,
    paragraph: CantoneseBookParagraph,
) {
    // A paragraph missing from the map is treated as starting at sentence 0.
    val paragraphStart = paragraphStartIndexes[paragraph.index] ?: 0
    // If a later sentence of this paragraph is playing, playback restarts from the paragraph
    // start.
    if (playback.isPlaying && activeParagraphIndex == paragraphStart) {
        playback.pause()
    } else {
        playFromParagraph(
            recording, onRequireVip, wordPlayback, playback, detail, noticeText, playbackRate, selectedSentenceIndex,
            paragraphStart,
        )
    }
}

/** Plays every recorded take in paragraph order, or stops that playback. */
internal fun togglePlayAllReadAfterRecords(
    recording: CantoneseBookRecordingController,
    wordPlayback: MediaSubtitleWordPlaybackController,
    noticeText: MutableState<String?>,
    playback: AudioContentPlaybackController,
    detail: MutableState<CantoneseBookDetail?>,
    selectedSentenceIndex: MutableIntState,
    playbackRate: MutableState<Float>,
    safeDetail: CantoneseBookDetail,
) {
    // Book and word audio are silenced before the takes play. The count passed below is the
    // largest paragraph index plus one, so indexes 0, 2 and 5 give 6; a book without paragraphs
    // gives 0.
    stopBookPlayback(playback, detail, selectedSentenceIndex, playbackRate)
    wordPlayback.stop()
    noticeText.value = null
    // Paragraph indexes can have gaps, so the walk covers every index up to the largest one.
    recording.togglePlayAll((safeDetail.paragraphs.maxOfOrNull { it.index } ?: -1) + 1)
}

/** Plays, or stops, the user's take of the paragraph. */
internal fun playReadAfterRecord(
    recording: CantoneseBookRecordingController,
    wordPlayback: MediaSubtitleWordPlaybackController,
    noticeText: MutableState<String?>,
    playback: AudioContentPlaybackController,
    detail: MutableState<CantoneseBookDetail?>,
    selectedSentenceIndex: MutableIntState,
    playbackRate: MutableState<Float>,
    paragraph: CantoneseBookParagraph,
) {
    // Book playback is stopped first so it doesn't overlap the recorded audio.
    stopBookPlayback(playback, detail, selectedSentenceIndex, playbackRate)
    wordPlayback.stop()
    noticeText.value = null
    // Takes are looked up by the paragraph's index, not by its position in the list.
    recording.playRecord(paragraph.index)
}

/** Pauses the book and clears the selected sentence; the chosen rate stays. */
internal fun stopBookPlayback(
    playback: AudioContentPlaybackController,
    detail: MutableState<CantoneseBookDetail?>,
    selectedSentenceIndex: MutableIntState,
    playbackRate: MutableState<Float>,
) {
    // The pause happens only for a loaded book that is playing. The rate and the cleared selection
    // are applied in every case.
    if (detail.value != null && playback.isPlaying) playback.pause()
    playback.updatePlaybackRate(playbackRate.value)
    // -1 means no sentence is selected.
    selectedSentenceIndex.intValue = -1
}

/** The player bar's play/pause; a locked book asks for membership, and nothing plays while recording. */
internal fun togglePlayback(
    recording: CantoneseBookRecordingController,
    onRequireVip: () -> Unit,
    wordPlayback: MediaSubtitleWordPlaybackController,
    playback: AudioContentPlaybackController,
    detail: MutableState<CantoneseBookDetail?>,
    noticeText: MutableState<String?>,
    selectedSentenceIndex: MutableIntState,
    playbackRate: MutableState<Float>,
) {
    // Has the same guards as playFromParagraph: no detail means no action, and a locked book asks
    // for membership.
    val current = detail.value ?: return
    if (!current.isPlayable) {
        onRequireVip()
        return
    }
    if (recording.isRecording) return
    wordPlayback.stop()
    recording.stopPlayback()
    noticeText.value = null
    // Pausing clears the selection; starting leaves any selection in place.
    if (playback.isPlaying) selectedSentenceIndex.intValue = -1
    playback.updatePlaybackRate(playbackRate.value)
    // The URL and duration are passed so the toggle can start from scratch when nothing is
    // prepared yet.
    playback.toggle(current.audioUrl, current.durationMilliseconds)
}

/**
 * Starts recording the paragraph, asking for the microphone first when needed, or stops the
 * recording in progress. Book and word playback stop before the microphone opens.
 */
internal fun toggleReadAfterRecording(
    recording: CantoneseBookRecordingController,
    context: Context,
    microphonePermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    noticeText: MutableState<String?>,
    wordPlayback: MediaSubtitleWordPlaybackController,
    detail: MutableState<CantoneseBookDetail?>,
    playback: AudioContentPlaybackController,
    selectedSentenceIndex: MutableIntState,
    playbackRate: MutableState<Float>,
    pendingRecordingParagraphIndex: MutableIntState,
    paragraph: CantoneseBookParagraph,
) {
    // The same control toggles recording: a tap while recording stops it.
    if (recording.isRecording) {
        // A failure while stopping is shown as a notice, and the tap does nothing else.
        runCatching { recording.stop() }.onFailure { noticeText.value = it.message }
        return
    }
    // Without a loaded book a tap only works to stop a recording in progress.
    val current = detail.value ?: return
    stopBookPlayback(playback, detail, selectedSentenceIndex, playbackRate)
    wordPlayback.stop()
    noticeText.value = null
    // With permission already granted, recording starts at once; otherwise the launcher callback
    // in the detail screen starts it later.
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
        startReadAfterRecording(recording, context, current, paragraph.index, noticeText)
    } else {
        // Recording starts for this paragraph once the permission result arrives.
        pendingRecordingParagraphIndex.intValue = paragraph.index
        microphonePermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
    }
}

/**
 * Starts a take for one paragraph of the given book. A failure shows its message as a notice, and
 * a failure with no message shows nothing, because null messages open no dialog.
 */
private fun startReadAfterRecording(
    recording: CantoneseBookRecordingController,
    context: Context,
    detail: CantoneseBookDetail,
    paragraphIndex: Int,
    noticeText: MutableState<String?>,
) {
    runCatching { recording.start(context, detail.uuid, paragraphIndex) }
        .onFailure { noticeText.value = it.message }
}
