/*
 * Shows one episode's detail page: it loads the episode, plays it, marks the subtitle paragraph
 * under the playback position, scrolls the list to it, and can repeat one paragraph as a sentence
 * loop. All state lives in separate holders created in the screen function, which hands the
 * holders themselves to the load, loop, preference and bar helpers so they can write back. The
 * effects below restart whenever their keys change. A loop runs in a fixed order: a loop paragraph
 * index of zero or more and its range are set; two position watchers call handleLoopBoundary once
 * the end is passed; while waitingForLoop is true, a replay effect waits the loop interval, plays
 * again from the range start and clears the flag.
 */
package top.solriza.yyp.features.video

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyReadingSizeSettings
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.core.settings.rememberContentScriptMode
import top.solriza.yyp.core.ui.YypAdaptiveBox
import top.solriza.yyp.features.common.mediaListPageBackground

private val VideoDetailShape = RoundedCornerShape(10.dp)
/**
 * Read through a composable getter, so the value is taken during composition; it colours both the
 * scaffold container and the body box.
 */
internal val VideoDetailBackground
    @Composable get() = mediaListPageBackground

/**
 * Each holder is created here once and passed down as a holder rather than a value, so the bars,
 * body and helpers read and write the same state. A change to any of them recomposes this function
 * and restarts the effects keyed on it. The service defaults to one remembered instance.
 */
@Composable
fun VideoEpisodeDetailScreen(
    session: AuthSession?,
    uuid: String,
    accessToken: String,
    readingSizeSettings: RubyReadingSizeSettings = RubyReadingSizeSettings.default,
    onBack: () -> Unit,
    onRequireVip: () -> Unit,
    onRequireLogin: () -> Unit,
    service: VideoEpisodeService = remember { VideoEpisodeService() },
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The store is rebuilt only when the context changes; the three loads below use remember with
    // no key, so they read the store once, on first composition.
    val store = remember(context) { VideoEpisodeSettingsStore(context) }
    val rubyDisplayStyle = remember { store.loadRubyDisplayStyle() }
    val pinyinScheme = remember { store.loadPinyinScheme() }
    // Holds the subtitle preferences loaded from the store; it is replaced through
    // updatePreferences and the state holders passed to the helpers.
    val preferencesState = remember { mutableStateOf(store.loadSubtitlePreferences()) }
    val preferences by preferencesState
    // Restarts from the uuid parameter whenever that parameter changes, and survives recreation
    // otherwise; the body receives the holder, so it can switch to another uuid without a new
    // parameter.
    val currentUuidState = rememberSaveable(uuid) { mutableStateOf(uuid) }
    val currentUuid by currentUuidState
    // Keyed on both uuid and accessToken, so a new episode parameter also restores the token that
    // came with it.
    val currentAccessTokenState = rememberSaveable(uuid, accessToken) { mutableStateOf(accessToken) }
    val currentAccessToken by currentAccessTokenState
    // Stays null until loadDetail sets it; the bottom bar and the effects below do nothing while
    // it is null.
    val detailState = remember { mutableStateOf<VideoEpisodeDetail?>(null) }
    val detail by detailState
    // Starts true, so the first frame is treated as loading before the load effect has run.
    val isLoadingState = remember { mutableStateOf(true) }
    val errorTextState = remember { mutableStateOf("") }
    var errorText by errorTextState
    // Key of the load effect, so picking another subtitle index reloads the detail.
    val subtitleIndexState = remember { mutableIntStateOf(0) }
    val subtitleIndex by subtitleIndexState
    val favoriteStateState = remember { mutableStateOf(VideoEpisodeFavoriteState()) }
    val favoriteLoadingState = remember { mutableStateOf(false) }
    val subtitleSheetVisibleState = remember { mutableStateOf(false) }
    var subtitleSheetVisible by subtitleSheetVisibleState
    val noticeTextState = remember { mutableStateOf("") }
    var noticeText by noticeTextState

    // Clears error and notice text whenever the locale revision changes, so text built in the old
    // language is not left on screen; it also runs once on first composition, when both are still
    // empty.
    LaunchedEffect(AppStrings.localeRevision) {
        errorText = ""
        noticeText = ""
    }

    // Built from the application context, but the remember key is the composable's context, so a
    // new context gives a new controller and restarts the disposable effect below.
    val playback = remember(context) { VideoEpisodePlaybackController(context.applicationContext) }
    // Any text this controller reports is put into noticeText, which opens the notice dialog.
    val wordPlayback = remember(context) {
        MediaSubtitleWordPlaybackController(context) { text ->
            noticeText = text
        }
    }
    val listState = rememberLazyListState()
    // -1 means no paragraph is active; otherwise it is an index into the detail's article.
    val activeParagraphIndexState = remember { mutableIntStateOf(-1) }
    var activeParagraphIndex by activeParagraphIndexState
    // -1 means no sentence loop; zero or more means that paragraph is being looped, and the range,
    // counters and flags below belong to it.
    val loopParagraphIndexState = remember { mutableIntStateOf(-1) }
    val loopParagraphIndex by loopParagraphIndexState
    // Loop range start and end in milliseconds; a range whose end is not after its start never
    // triggers a boundary.
    val loopStartState = remember { mutableLongStateOf(0L) }
    val loopStart by loopStartState
    val loopEndState = remember { mutableLongStateOf(0L) }
    val loopEnd by loopEndState
    // Pass counters shown in the loop label of the player bar.
    val currentLoopState = remember { mutableIntStateOf(0) }
    val currentLoop by currentLoopState
    val totalLoopsState = remember { mutableIntStateOf(0) }
    val totalLoops by totalLoopsState
    // True between two passes of the loop; while set, both position watchers skip boundary
    // handling and only the replay effect acts.
    val waitingForLoopState = remember { mutableStateOf(false) }
    var waitingForLoop by waitingForLoopState
    // Boundary handling needs this flag, which is set once a position at or past loopStart is
    // seen; it is cleared just before each replay.
    val loopHasEnteredRangeState = remember { mutableStateOf(false) }
    var loopHasEnteredRange by loopHasEnteredRangeState
    // When true, the list has no header items, which changes the scroll offset below.
    val subtitleOnlyListModeState = remember { mutableStateOf(false) }
    val subtitleOnlyListMode by subtitleOnlyListModeState
    val contentScriptMode = rememberContentScriptMode()

    // Any change to script mode, signed-in openid, uuid, token or subtitle index cancels a running
    // load and starts a new one; loadDetail gets the loop holders too, so it can reset them for
    // the new detail.
    LaunchedEffect(contentScriptMode, session?.openid, currentUuid, currentAccessToken, subtitleIndex) {
        loadDetail(
            playback,
            wordPlayback,
            service,
            session,
            currentUuidState,
            errorTextState,
            isLoadingState,
            favoriteStateState,
            favoriteLoadingState,
            activeParagraphIndexState,
            loopParagraphIndexState,
            loopStartState,
            loopEndState,
            currentLoopState,
            totalLoopsState,
            waitingForLoopState,
            loopHasEnteredRangeState,
            detailState,
            preferencesState,
            currentAccessTokenState,
        )
    }

    // Restarts on each published position change. Without a loop it picks the active paragraph;
    // with a loop it pins the highlight and checks the loop end.
    LaunchedEffect(
        playback.positionMilliseconds,
        playback.isPlaying,
        detail?.uuid,
        preferences,
    ) {
        val currentDetail = detail ?: return@LaunchedEffect
        // When paused with no loop, the last active paragraph stays highlighted.
        if (!playback.isPlaying && loopParagraphIndex < 0) {
            return@LaunchedEffect
        }
        val position = playback.positionMilliseconds
        if (loopParagraphIndex < 0) {
            // Picks the first paragraph whose range holds the position, both ends inclusive, or -1
            // if none does. With ranges 0..2000 and 2000..4000, position 2000 selects index 0.
            activeParagraphIndex = currentDetail.article.indexOfFirst { paragraph ->
                paragraph.hasPlaybackRange &&
                    position <= paragraph.endMilliseconds &&
                    position >= paragraph.startMilliseconds
            }
        } else {
            // During a loop the highlight stays on the looped paragraph even while paused; the
            // range checks below need playback running.
            activeParagraphIndex = loopParagraphIndex
            if (!playback.isPlaying) return@LaunchedEffect
            if (loopEnd > loopStart &&
                position >= loopStart
            ) {
                loopHasEnteredRange = true
            }
            // The waitingForLoop check keeps a boundary that is already being handled from being
            // handled again before the replay starts.
            if (
                loopHasEnteredRange &&
                !waitingForLoop &&
                loopEnd > loopStart &&
                position >= loopEnd
            ) {
                handleLoopBoundary(
                    playback = playback,
                    loopParagraphIndexState = loopParagraphIndexState,
                    waitingForLoopState = waitingForLoopState,
                    currentLoopState = currentLoopState,
                    totalLoopsState = totalLoopsState,
                    preferencesState = preferencesState,
                    detailState = detailState,
                    wordPlayback = wordPlayback,
                    onRequireVip = onRequireVip,
                    noticeTextState = noticeTextState,
                    loopStartState = loopStartState,
                    loopEndState = loopEndState,
                    loopHasEnteredRangeState = loopHasEnteredRangeState,
                    activeParagraphIndexState = activeParagraphIndexState,
                )
            }
        }
    }

    // Polls the controller directly while a loop is playing, so the end is caught between
    // published position updates. It restarts when any loop value, play state, detail or
    // preferences change.
    LaunchedEffect(
        loopParagraphIndex,
        loopStart,
        loopEnd,
        currentLoop,
        totalLoops,
        waitingForLoop,
        playback.isPlaying,
        detail?.uuid,
        preferences,
    ) {
        if (
            loopParagraphIndex < 0 ||
            waitingForLoop ||
            !playback.isPlaying
        ) {
            return@LaunchedEffect
        }
        // With an empty or inverted range, any position at or past the start would count as past
        // the end, so no polling is started.
        if (loopEnd <= loopStart) return@LaunchedEffect
        while (
            loopParagraphIndex >= 0 &&
            playback.isPlaying &&
            !waitingForLoop
        ) {
            // Reads a fresh position from the controller instead of the published state value used
            // by the effect above.
            val position = playback.syncPositionMilliseconds()
            if (position >= loopStart) {
                loopHasEnteredRange = true
            }
            if (
                loopHasEnteredRange &&
                position >= loopEnd
            ) {
                handleLoopBoundary(
                    playback = playback,
                    loopParagraphIndexState = loopParagraphIndexState,
                    waitingForLoopState = waitingForLoopState,
                    currentLoopState = currentLoopState,
                    totalLoopsState = totalLoopsState,
                    preferencesState = preferencesState,
                    detailState = detailState,
                    wordPlayback = wordPlayback,
                    onRequireVip = onRequireVip,
                    noticeTextState = noticeTextState,
                    loopStartState = loopStartState,
                    loopEndState = loopEndState,
                    loopHasEnteredRangeState = loopHasEnteredRangeState,
                    activeParagraphIndexState = activeParagraphIndexState,
                )
                // The loop stops after one boundary; changes made by handleLoopBoundary to the
                // keys restart this effect for the next pass.
                break
            }
            // Poll more often as the loop end comes near, so the boundary is not overshot.
            delay(
                if (loopHasEnteredRange) {
                    (loopEnd - position).coerceIn(20L, 60L)
                } else {
                    // Before the range start is reached, polling is fixed at 60 ms. Inside the
                    // range the wait is the time left, clamped: with end 10000, position 9950
                    // waits 50 ms, 9990 waits 20 ms and 9000 waits 60 ms.
                    60L
                },
            )
        }
    }

    // Replays the looped paragraph after the pause set in the preferences, once waitingForLoop
    // becomes true.
    LaunchedEffect(
        waitingForLoop,
        loopParagraphIndex,
        loopStart,
        currentLoop,
        detail?.uuid,
        preferences,
    ) {
        val currentDetail = detail ?: return@LaunchedEffect
        if (!waitingForLoop || loopParagraphIndex < 0) {
            return@LaunchedEffect
        }
        // Index and start are captured before the delay so the replay uses the values of the pass
        // that started the wait.
        val waitingParagraphIndex = loopParagraphIndex
        val loopStartAtWait = loopStart
        // The interval is in seconds and the fraction is cut off when turned into milliseconds:
        // 1.5 becomes 1500 ms and 0.2504 becomes 250 ms.
        delay((preferences.normalized().loopIntervalSeconds * 1_000f).toLong())
        // If the loop was stopped, moved to another paragraph or the wait was cleared during the
        // delay, nothing is replayed.
        if (
            loopParagraphIndex != waitingParagraphIndex ||
            !waitingForLoop
        ) {
            return@LaunchedEffect
        }
        // Cleared before playing, so the new pass must reach the start again before its end can
        // count.
        loopHasEnteredRange = false
        playback.playFrom(
            mediaUrl = currentDetail.playableSource,
            fallbackMediaUrl = currentDetail.fallbackAudioSource,
            audioOnly = currentDetail.isAudioOnly,
            durationHintMilliseconds = currentDetail.durationMilliseconds,
            startMilliseconds = loopStartAtWait,
        )
        // Cleared only after playFrom; this change restarts both position watchers for the new
        // pass and makes this effect return at its first check.
        waitingForLoop = false
    }

    // Scrolls the list so the active paragraph is on top, but only with auto-scroll on, a
    // paragraph active, and playback running or a loop set.
    LaunchedEffect(
        activeParagraphIndex,
        preferences.autoScroll,
        playback.isPlaying,
        detail?.uuid,
        subtitleOnlyListMode,
    ) {
        if (!preferences.autoScroll || activeParagraphIndex < 0) {
            return@LaunchedEffect
        }
        if (!playback.isPlaying && loopParagraphIndex < 0) {
            return@LaunchedEffect
        }
        val currentDetail = detail ?: return@LaunchedEffect
        // Number of list items placed above the subtitle paragraphs.
        val headerItemCount = if (subtitleOnlyListMode) {
            0
        } else {
            // One fixed item, plus one each for an episode list (more than one episode), a VIP
            // notice and a playback error. With three episodes, no VIP need and no error, the
            // count is 2, so paragraph 5 scrolls to item 7.
            1 + (if (currentDetail.episodes.size > 1) 1 else 0) +
                (if (currentDetail.needVip) 1 else 0) +
                (if (playback.errorMessage.isNotBlank()) 1 else 0)
        }
        listState.animateScrollToItem((activeParagraphIndex + headerItemCount).coerceAtLeast(0))
    }

    // Keyed on both controllers, so a new pair disposes the old one; the helper returns the result
    // that DisposableEffect needs.
    DisposableEffect(playback, wordPlayback) {
        VideoEpisodeDetailDisposable(playback = playback, wordPlayback = wordPlayback)
    }

    // Shown while the notice is not blank; dismissing it or pressing the button sets it back to
    // empty, which closes it.
    noticeText.takeIf { it.isNotBlank() }?.let { message ->
        AlertDialog(
            onDismissRequest = { noticeText = "" },
            confirmButton = {
                TextButton(
                    onClick = { noticeText = "" },
                    content = ComposableSingletonsVideoEpisodeDetailScreen.textButtonLabel,
                )
            },
            title = ComposableSingletonsVideoEpisodeDetailScreen.plainText,
            text = { Text(message) },
        )
    }

    // Before a detail loads, default capabilities are used. Each change goes through
    // updatePreferences, which also gets the store, playback, detail and loop index.
    if (subtitleSheetVisible) {
        VideoSubtitleSettingsSheet(
            preferences = preferences,
            capabilities = detail?.subtitleCapabilities ?: VideoSubtitleCapabilities.Defaults,
            onPreferencesChange = {
                updatePreferences(store, preferencesState, playback, detailState, loopParagraphIndexState, it)
            },
            onDismiss = { subtitleSheetVisible = false },
        )
    }

    // The top bar reads the detail holder itself, so it updates when the load finishes.
    Scaffold(
        topBar = { VideoEpisodeTopBar(onBack, detailState, session) },
        bottomBar = {
            VideoEpisodeBottomBar(
                detailState = detailState,
                playback = playback,
                scope = scope,
                session = session,
                onRequireLogin = onRequireLogin,
                service = service,
                wordPlayback = wordPlayback,
                onRequireVip = onRequireVip,
                loopParagraphIndexState = loopParagraphIndexState,
                currentLoopState = currentLoopState,
                totalLoopsState = totalLoopsState,
                favoriteStateState = favoriteStateState,
                favoriteLoadingState = favoriteLoadingState,
                noticeTextState = noticeTextState,
                loopStartState = loopStartState,
                loopEndState = loopEndState,
                waitingForLoopState = waitingForLoopState,
                loopHasEnteredRangeState = loopHasEnteredRangeState,
                preferencesState = preferencesState,
                subtitleSheetVisibleState = subtitleSheetVisibleState,
            )
        },
        containerColor = VideoDetailBackground,
        contentWindowInsets = WindowInsets(left = 0.dp),
    ) { innerPadding ->
        VideoEpisodeContent(
            paddingValues = innerPadding,
            playback = playback,
            listState = listState,
            rubyDisplayStyle = rubyDisplayStyle,
            pinyinScheme = pinyinScheme,
            rubyReadingSizeSettings = readingSizeSettings,
            wordPlayback = wordPlayback,
            onRequireVip = onRequireVip,
            currentUuidState = currentUuidState,
            currentAccessTokenState = currentAccessTokenState,
            detailState = detailState,
            subtitleOnlyListModeState = subtitleOnlyListModeState,
            isLoadingState = isLoadingState,
            errorTextState = errorTextState,
            subtitleIndexState = subtitleIndexState,
            preferencesState = preferencesState,
            activeParagraphIndexState = activeParagraphIndexState,
            loopParagraphIndexState = loopParagraphIndexState,
            noticeTextState = noticeTextState,
            loopStartState = loopStartState,
            loopEndState = loopEndState,
            currentLoopState = currentLoopState,
            totalLoopsState = totalLoopsState,
            waitingForLoopState = waitingForLoopState,
            loopHasEnteredRangeState = loopHasEnteredRangeState,
        )
    }
}

/**
 * The player bar, once a detail is loaded. Seeking ends a sentence loop and keeps playing; stopping
 * the loop from its label also pauses.
 */
@Composable
private fun VideoEpisodeBottomBar(
    detailState: MutableState<VideoEpisodeDetail?>,
    playback: VideoEpisodePlaybackController,
    scope: CoroutineScope,
    session: AuthSession?,
    onRequireLogin: () -> Unit,
    service: VideoEpisodeService,
    wordPlayback: MediaSubtitleWordPlaybackController,
    onRequireVip: () -> Unit,
    loopParagraphIndexState: MutableIntState,
    currentLoopState: MutableIntState,
    totalLoopsState: MutableIntState,
    favoriteStateState: MutableState<VideoEpisodeFavoriteState>,
    favoriteLoadingState: MutableState<Boolean>,
    noticeTextState: MutableState<String>,
    loopStartState: MutableLongState,
    loopEndState: MutableLongState,
    waitingForLoopState: MutableState<Boolean>,
    loopHasEnteredRangeState: MutableState<Boolean>,
    preferencesState: MutableState<VideoSubtitlePreferences>,
    subtitleSheetVisibleState: MutableState<Boolean>,
) {
    // Nothing is drawn until a detail is loaded.
    val detail = detailState.value ?: return
    // Stops the sentence loop and resets its holders; the flag says whether playback should also
    // pause.
    val stopSentenceLoop = { pause: Boolean ->
        stopLoop(
            playback, loopParagraphIndexState, loopStartState, loopEndState, currentLoopState, totalLoopsState,
            waitingForLoopState, loopHasEnteredRangeState, detailState, preferencesState, pause,
        )
    }
    // The loop label is built from the loop index and pass counters. Favourite toggling runs in
    // the screen's coroutine scope, so it is not cancelled when this bar recomposes. On seek, word
    // playback and the loop stop before the seek; a loop still active would send a position past
    // its end into boundary handling.
    VideoEpisodePlayerBar(
        detail = detail,
        playback = playback,
        loopLabel = videoLoopStatusLabel(
            loopParagraphIndexState.intValue,
            currentLoopState.intValue,
            totalLoopsState.intValue,
        ),
        favoriteState = favoriteStateState.value,
        favoriteLoading = favoriteLoadingState.value,
        onFavorite = {
            scope.launch(
                block = toggleFavoriteAction(
                    session, onRequireLogin, service, detailState, favoriteLoadingState, favoriteStateState,
                    noticeTextState,
                ),
            )
        },
        onToggle = togglePlaybackAction(
            wordPlayback, onRequireVip, playback, detailState, loopParagraphIndexState, loopStartState,
            loopEndState, currentLoopState, totalLoopsState, waitingForLoopState, loopHasEnteredRangeState,
            preferencesState, noticeTextState,
        ),
        onSeek = { milliseconds ->
            wordPlayback.stop()
            stopSentenceLoop(false)
            playback.seekTo(milliseconds)
        },
        onSettings = { subtitleSheetVisibleState.value = true },
        onStopLoop = { stopSentenceLoop(true) },
    )
}

/**
 * The screen body: padded by the scaffold, on the page background, laid out by window size.
 */
@Composable
private fun VideoEpisodeContent(
    paddingValues: PaddingValues,
    playback: VideoEpisodePlaybackController,
    listState: LazyListState,
    rubyDisplayStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
    rubyReadingSizeSettings: RubyReadingSizeSettings,
    wordPlayback: MediaSubtitleWordPlaybackController,
    onRequireVip: () -> Unit,
    currentUuidState: MutableState<String>,
    currentAccessTokenState: MutableState<String>,
    detailState: MutableState<VideoEpisodeDetail?>,
    subtitleOnlyListModeState: MutableState<Boolean>,
    isLoadingState: MutableState<Boolean>,
    errorTextState: MutableState<String>,
    subtitleIndexState: MutableIntState,
    preferencesState: MutableState<VideoSubtitlePreferences>,
    activeParagraphIndexState: MutableIntState,
    loopParagraphIndexState: MutableIntState,
    noticeTextState: MutableState<String>,
    loopStartState: MutableLongState,
    loopEndState: MutableLongState,
    currentLoopState: MutableIntState,
    totalLoopsState: MutableIntState,
    waitingForLoopState: MutableState<Boolean>,
    loopHasEnteredRangeState: MutableState<Boolean>,
) {
    // The adaptive box hands its window-size info to the adaptive content, which receives every
    // holder unchanged. The page background is also drawn here, inside the scaffold padding.
    YypAdaptiveBox(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues)
            .background(VideoDetailBackground),
    ) { adaptiveInfo ->
        VideoEpisodeDetailAdaptiveContent(
            playback, listState, rubyDisplayStyle, pinyinScheme, rubyReadingSizeSettings, wordPlayback, onRequireVip,
            currentUuidState, currentAccessTokenState, detailState, subtitleOnlyListModeState, isLoadingState,
            errorTextState, subtitleIndexState, preferencesState, activeParagraphIndexState, loopParagraphIndexState,
            noticeTextState, loopStartState, loopEndState, currentLoopState, totalLoopsState, waitingForLoopState,
            loopHasEnteredRangeState, adaptiveInfo,
        )
    }
}
