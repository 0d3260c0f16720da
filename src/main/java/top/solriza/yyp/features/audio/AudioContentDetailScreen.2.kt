/*
 * Shows the detail page for one audio item: it loads the item by uuid, plays its audio, highlights
 * the subtitle paragraph under the play position, can loop one paragraph a set number of times,
 * follows playback by scrolling and lets the user save the item as a favourite. The screen creates
 * every piece of state as a holder and passes those same holders to the top-level helpers and
 * action objects, which read and write them, so a change made by any of them shows up in the
 * effects here. Loading runs first through the load effect and fills detailState. After that,
 * three effects run the loop in turn: one watches the position, one polls it while looping, and
 * one replays once the wait ends. Both players are released when the screen leaves composition.
 */
package top.solriza.yyp.features.audio

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyReadingSizeSettings
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.core.settings.rememberContentScriptMode
import top.solriza.yyp.core.ui.AppSystemBarsEffect

@Composable
fun AudioContentDetailScreen(
    session: AuthSession?,
    uuid: String,
    accessToken: String,
    onBack: () -> Unit,
    onRequireVip: () -> Unit,
    onRequireLogin: () -> Unit,
    onOpenShadowing: ((String, String) -> Unit)? = null,
    rubyDisplayStyle: RubyTokenDisplayStyle? = null,
    pinyinScheme: RubyPinyinScheme? = null,
    readingSizeSettings: RubyReadingSizeSettings = RubyReadingSizeSettings.default,
    presentationStyle: AudioContentDetailPresentationStyle = AudioContentDetailPresentationStyle.Standard,
    service: AudioContentService = remember { AudioContentService() }
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val settingsStore = remember(context) { AudioContentSettingsStore(context) }
    // A passed-in style wins; otherwise the stored style is read once, and because remember has no
    // key it is not read again while the screen stays composed.
    val effectiveRubyDisplayStyle = rubyDisplayStyle ?: remember { settingsStore.loadRubyDisplayStyle() }
    val effectivePinyinScheme = pinyinScheme ?: remember { settingsStore.loadPinyinScheme() }
    val style = presentationStyle
    // Keyed on style, so switching the presentation style also picks a new default scope and
    // reloads the preferences below from it.
    val defaultPreferenceScope = remember(style) { defaultAudioSubtitlePreferenceScope(style) }
    // The holders themselves are kept next to their delegated values, because the playback
    // functions and actions below read and write the current state through them.
    val preferenceScopeState = remember(style) { mutableStateOf(defaultPreferenceScope) }

    // The holder is handed to loadDetail, updatePreferences and the playback actions, which may
    // replace the value that was first loaded for the default scope.
    val preferencesState = remember(style) { mutableStateOf(settingsStore.loadSubtitlePreferences(defaultPreferenceScope)) }
    var preferences by preferencesState
    val directReadPoetryState = remember { mutableStateOf(settingsStore.loadDirectReadPoetry()) }
    var directReadPoetry by directReadPoetryState
    val detailState = remember { mutableStateOf<AudioContentDetail?>(null) }
    var detail by detailState
    val loadingState = remember { mutableStateOf(true) }
    // Read-only here; only loadDetail writes it, through loadingState.
    val loading by loadingState
    val errorTextState = remember { mutableStateOf("") }
    var errorText by errorTextState
    // Each increment changes a key of the load effect, so the detail request runs again; only the
    // retry button increments it.
    var reloadKey by remember { mutableIntStateOf(0) }
    val favoriteStateHolder = remember { mutableStateOf(AudioContentFavoriteState()) }
    val favoriteState by favoriteStateHolder
    val favoriteLoadingState = remember { mutableStateOf(false) }
    val favoriteLoading by favoriteLoadingState
    var showSettings by remember { mutableStateOf(false) }
    val noticeTextState = remember { mutableStateOf("") }
    var noticeText by noticeTextState

    // Runs on the first composition and whenever the locale revision changes, clearing both
    // messages so text in the old language does not stay on screen.
    LaunchedEffect(AppStrings.localeRevision) {
        errorText = ""
        noticeText = ""
    }
    // Holds the application context rather than the screen's context; it is remembered per context
    // and released in the DisposableEffect below.
    val playback = remember(context) { AudioContentPlaybackController(context.applicationContext) }
    // Messages from word playback are written into noticeText, which opens the notice dialog.
    val wordPlayback = remember(context) { MediaSubtitleWordPlaybackController(context) { noticeText = it } }
    val listState = rememberLazyListState()
    var subtitleOnlyListMode by remember { mutableStateOf(false) }
    // Both indices use -1 as "none": the effects test them with < 0, and a non-negative
    // loopParagraphIndex means a paragraph loop is active.
    val activeParagraphIndex = remember { mutableIntStateOf(-1) }
    val loopParagraphIndex = remember { mutableIntStateOf(-1) }
    // The loop range is only acted on when the end is greater than the start; the position effects
    // skip an empty or inverted range.
    val loopStartMilliseconds = remember { mutableLongStateOf(0L) }
    val loopEndMilliseconds = remember { mutableLongStateOf(0L) }
    // The current and target iteration counts are shown by the content and advanced by the loop
    // helpers.
    val currentLoop = remember { mutableIntStateOf(0) }
    val totalLoops = remember { mutableIntStateOf(0) }
    // True from the moment the loop end is reached until the replay starts; while set, the
    // boundary checks stay off so one pass cannot be counted twice.
    val waitingForLoopState = remember { mutableStateOf(false) }
    var waitingForLoop by waitingForLoopState
    // The end of a pass only counts once the position has been seen at or after the loop start.
    // With a loop of 5000–8000 ms and a stale position of 9000 ms from before the jump, the end
    // check would otherwise fire at once.
    val loopHasEnteredRangeState = remember { mutableStateOf(false) }
    var loopHasEnteredRange by loopHasEnteredRangeState
    val contentScriptMode = rememberContentScriptMode()

    // Ends any paragraph loop; pause is false when the caller starts or seeks playback itself.
    fun resetLoopState(pause: Boolean = false) {
        stopLoop(
            playback, loopParagraphIndex, loopStartMilliseconds, loopEndMilliseconds, currentLoop, totalLoops,
            waitingForLoopState, loopHasEnteredRangeState, detailState, preferencesState, directReadPoetryState,
            style, pause,
        )
    }

    fun playbackParagraphs(current: AudioContentDetail): List<AudioSubtitleParagraph> =
        playbackParagraphs(style, current)

    // Pauses for the next pass, or once the loop count is reached moves on to the next sentence
    // (when auto-next is on) or ends the loop. The replay itself is started by the waiting effect
    // once the interval has passed.
    fun handleLoopBoundary() {
        handleLoopBoundary(
            playback, loopParagraphIndex, waitingForLoopState, currentLoop, totalLoops, preferencesState,
            detailState, style, wordPlayback, onRequireVip, noticeTextState, loopStartMilliseconds,
            loopEndMilliseconds, loopHasEnteredRangeState, directReadPoetryState, activeParagraphIndex,
        )
    }

    fun updatePreferences(nextPreferences: AudioSubtitlePreferences) {
        updatePreferences(
            settingsStore, preferencesState, preferenceScopeState, playback, detailState, directReadPoetryState,
            loopParagraphIndex, style, nextPreferences,
        )
    }

    fun updateDirectReadPoetry(enabled: Boolean) {
        updateDirectReadPoetry(
            settingsStore, directReadPoetryState, playback, detailState, preferencesState, loopParagraphIndex,
            style, enabled,
        )
    }

    // Every piece of per-content state is reset before the request, so nothing from the previous
    // item shows while loading or after an error; the favourite state follows the detail.
    suspend fun loadDetail() {
        loadDetail(
            wordPlayback, playback, service, session, uuid, accessToken, style, settingsStore, loadingState,
            errorTextState, favoriteStateHolder, favoriteLoadingState, activeParagraphIndex, loopParagraphIndex,
            loopStartMilliseconds, loopEndMilliseconds, currentLoop, totalLoops, waitingForLoopState,
            loopHasEnteredRangeState, detailState, preferencesState, directReadPoetryState, preferenceScopeState,
        )
        // The direct-read flag is read from the store again once the load has finished, whether it
        // succeeded or not.
        directReadPoetry = settingsStore.loadDirectReadPoetry()
    }

    // Any key change cancels the running load and starts a new one, so a change of script mode,
    // user, item, token or reloadKey always fetches again.
    LaunchedEffect(contentScriptMode, session?.openid, uuid, accessToken, reloadKey) {
        loadDetail()
    }

    // Outside a loop, the active paragraph is the first one with a playback range that contains
    // the position, both ends inclusive; -1 if none does. With paragraphs at 0–3000 and 3000–6000
    // ms, a position of 3000 picks index 0.
    LaunchedEffect(playback.positionMilliseconds, playback.isPlaying, detail?.uuid, preferences) {
        val current = detail ?: return@LaunchedEffect
        val paragraphs = playbackParagraphs(current)
        val position = playback.positionMilliseconds
        if (loopParagraphIndex.intValue < 0) {
            activeParagraphIndex.intValue = paragraphs.indexOfFirst { paragraph ->
                paragraph.hasPlaybackRange && position <= paragraph.endMilliseconds && paragraph.startMilliseconds <= position
            }
        } else {
            // While looping, the looped paragraph stays highlighted even when the position moves
            // outside it.
            activeParagraphIndex.intValue = loopParagraphIndex.intValue
            // When paused, the loop end is not checked, so pausing never counts as finishing a
            // pass.
            if (!playback.isPlaying) return@LaunchedEffect
            val loopEnd = loopEndMilliseconds.longValue
            val loopStart = loopStartMilliseconds.longValue
            if (loopEnd > loopStart && position >= loopStart) {
                loopHasEnteredRange = true
            }
            // This is the coarse check made on each position update; the polling effect below
            // catches the same end sooner.
            if (loopHasEnteredRange && !waitingForLoop && loopEndMilliseconds.longValue > loopStartMilliseconds.longValue &&
                position >= loopEndMilliseconds.longValue
            ) {
                handleLoopBoundary()
            }
        }
    }

    // Polls the exact position while looping so the loop end is caught promptly.
    LaunchedEffect(
        loopParagraphIndex.intValue,
        loopStartMilliseconds.longValue,
        loopEndMilliseconds.longValue,
        currentLoop.intValue,
        totalLoops.intValue,
        waitingForLoop,
        playback.isPlaying,
        detail?.uuid,
        preferences,
    ) {
        // Polling only runs while a loop is active, not waiting and playing; a change to any of
        // those keys starts the effect again.
        if (loopParagraphIndex.intValue < 0 || waitingForLoop || !playback.isPlaying) return@LaunchedEffect
        if (loopEndMilliseconds.longValue <= loopStartMilliseconds.longValue) return@LaunchedEffect
        // Reads the exact position from the player each time rather than the published
        // positionMilliseconds, which may lag behind.
        while (loopParagraphIndex.intValue >= 0 && playback.isPlaying && !waitingForLoop) {
            val position = playback.syncPositionMilliseconds()
            if (position >= loopStartMilliseconds.longValue) {
                loopHasEnteredRange = true
            }
            if (loopHasEnteredRange && position >= loopEndMilliseconds.longValue) {
                // After the boundary is handled the poll stops; it starts again when
                // waitingForLoop or another key changes.
                handleLoopBoundary()
                break
            }
            // Inside the range it sleeps for the time left, clamped to 20–60 ms, and before
            // entering the range for 60 ms. With an end of 8000 ms, a position of 7970 gives 30
            // ms, 7995 gives 20 ms and 7000 gives 60 ms.
            delay(if (loopHasEnteredRange) ((loopEndMilliseconds.longValue - position).coerceIn(20L, 60L)) else 60L)
        }
    }

    // Replays the loop paragraph once the configured interval has passed.
    LaunchedEffect(
        waitingForLoop,
        loopParagraphIndex.intValue,
        loopStartMilliseconds.longValue,
        currentLoop.intValue,
        detail?.uuid,
        preferences,
    ) {
        val current = detail ?: return@LaunchedEffect
        if (!waitingForLoop || loopParagraphIndex.intValue < 0) return@LaunchedEffect
        val activeIndex = loopParagraphIndex.intValue
        val startMs = loopStartMilliseconds.longValue
        // The interval is given in seconds; for example 1.5 becomes 1500 ms.
        val intervalMs = (preferences.normalized().loopIntervalSeconds * 1000f).toLong()
        delay(intervalMs)
        // After the wait, the replay is dropped if the loop moved to another paragraph or the wait
        // was cancelled in the meantime.
        if (loopParagraphIndex.intValue != activeIndex || !waitingForLoop) return@LaunchedEffect
        // Cleared before replaying, so the new pass must reach the loop start again before its end
        // counts.
        loopHasEnteredRange = false
        val source = current.audioSource
        // Without an audio source there is nothing to replay; a notice is shown and the waiting
        // flag is cleared, so the boundary checks can run again.
        if (source.isBlank()) {
            noticeText = AppStrings.get(R.string.media_18bf4aeaa0e8)
            waitingForLoop = false
            return@LaunchedEffect
        }
        playback.playFrom(source, current.durationMilliseconds, startMs)
        waitingForLoop = false
    }

    LaunchedEffect(activeParagraphIndex.intValue, preferences.autoScroll, playback.isPlaying, detail?.uuid, subtitleOnlyListMode) {
        val current = detail ?: return@LaunchedEffect
        // Poetry always follows playback, whatever the autoScroll setting says.
        val shouldAutoFollow = preferences.autoScroll || style == AudioContentDetailPresentationStyle.Poetry
        if (!shouldAutoFollow) return@LaunchedEffect
        if (activeParagraphIndex.intValue < 0) return@LaunchedEffect
        // When paused and not looping, the list is left where the user put it.
        if (!playback.isPlaying && loopParagraphIndex.intValue < 0) return@LaunchedEffect
        // Offsets the paragraph index by the list items placed before the paragraphs: none in
        // subtitle-only mode, two for VIP-gated content, and one otherwise. With active index 4
        // and needVip, the list scrolls to item 6.
        val heroItems = if (subtitleOnlyListMode) 0 else if (current.needVip) 2 else 1
        listState.animateScrollToItem((activeParagraphIndex.intValue + heroItems).coerceAtLeast(0))
    }

    // Both players are released when the screen leaves composition, or if either instance is
    // replaced.
    DisposableEffect(playback, wordPlayback) {
        onDispose {
            playback.release()
            wordPlayback.release()
        }
    }

    // The dialog is shown whenever noticeText is non-blank; both the confirm button and dismissal
    // clear the text, which closes it.
    noticeText.takeIf { it.isNotBlank() }?.let { message ->
        AlertDialog(
            onDismissRequest = { noticeText = "" },
            confirmButton = {
                TextButton(
                    onClick = { noticeText = "" },
                    content = ComposableSingletonsAudioContentDetailScreen.`lambda$2123785531`,
                )
            },
            title = ComposableSingletonsAudioContentDetailScreen.`lambda$-954002284`,
            text = { Text(message) },
        )
    }

    if (showSettings) {
        // Only the poetry sheet also edits the direct-read flag; both sheets fall back to the
        // default capabilities while no detail is loaded.
        if (style == AudioContentDetailPresentationStyle.Poetry) {
            PoetrySubtitleSettingsSheet(
                preferences = preferences,
                directReadPoetry = directReadPoetry,
                capabilities = detail?.subtitleCapabilities ?: AudioSubtitleCapabilities.Defaults,
                onPreferencesChange = { updatePreferences(it) },
                onDirectReadPoetryChange = { updateDirectReadPoetry(it) },
                onDismiss = { showSettings = false },
            )
        } else {
            AudioSubtitleSettingsSheet(
                preferences = preferences,
                capabilities = detail?.subtitleCapabilities ?: AudioSubtitleCapabilities.Defaults,
                onPreferencesChange = { updatePreferences(it) },
                onDismiss = { showSettings = false },
            )
        }
    }

    // The page colour is used for the status-bar side, with a transparent second colour.
    val backgroundColor = pageBackground(style)
    AppSystemBarsEffect(backgroundColor, Color.Transparent)
    Scaffold(
        topBar = {
            AudioDetailTopBar(
                detail = detail,
                style = style,
                backgroundColor = backgroundColor,
                session = session,
                onBack = onBack,
            )
        },
        containerColor = backgroundColor,
        contentWindowInsets = WindowInsets(0.dp),
    ) { innerPadding ->
        AudioDetailContent(
            detail = detail,
            loading = loading,
            errorText = errorText,
            style = style,
            backgroundColor = backgroundColor,
            onRetry = {
                errorText = ""
                reloadKey += 1
            },
            preferences = preferences,
            rubyDisplayStyle = effectiveRubyDisplayStyle,
            pinyinScheme = effectivePinyinScheme,
            readingSizeSettings = readingSizeSettings,
            playback = playback,
            wordPlayback = wordPlayback,
            activeParagraphIndex = activeParagraphIndex.intValue,
            loopParagraphIndex = loopParagraphIndex.intValue,
            loopCurrentIteration = currentLoop.intValue,
            loopTargetIterations = totalLoops.intValue,
            onOpenSettings = { showSettings = true },
            onResetLoop = {
                wordPlayback.stop()
                resetLoopState(pause = true)
            },
            onToggleSubtitleOnlyListMode = { subtitleOnlyListMode = it },
            favoriteState = favoriteState,
            favoriteLoading = favoriteLoading,
            onFavoriteClick = {
                val current = detail
                if (current != null && !favoriteLoading) {
                    // Favoriting needs a signed-in user; the content's access token plays no part
                    // in it. Otherwise the login flow is requested.
                    if (session?.isValid != true) {
                        onRequireLogin()
                    } else {
                        scope.launch {
                            // Requests the opposite of the current saved state; a failure is
                            // shown as a notice.
                            favoriteToggleEffect(
                                session, onRequireLogin, service, detailState, favoriteLoadingState,
                                favoriteStateHolder, noticeTextState,
                            )
                        }
                    }
                }
            },
            onRequireVip = onRequireVip,
            accessToken = accessToken,
            listState = listState,
            onOpenShadowing = onOpenShadowing,
            contentPadding = innerPadding,
            onTogglePlayback = TogglePlaybackAction(
                wordPlayback, onRequireVip, style, playback, detailState, loopParagraphIndex, loopStartMilliseconds,
                loopEndMilliseconds, currentLoop, totalLoops, waitingForLoopState, loopHasEnteredRangeState,
                preferencesState, directReadPoetryState, noticeTextState,
            ),
            onSeek = { positionMilliseconds ->
                // A manual seek ends word playback and any paragraph loop before moving.
                wordPlayback.stop()
                resetLoopState()
                playback.seekTo(positionMilliseconds)
            },
            onPlayParagraph = PlayFromParagraphAction(
                wordPlayback, onRequireVip, playback, detailState, noticeTextState, style, loopParagraphIndex,
                loopStartMilliseconds, loopEndMilliseconds, currentLoop, totalLoops, waitingForLoopState,
                loopHasEnteredRangeState, preferencesState, directReadPoetryState, activeParagraphIndex,
            ),
            onToggleSentencePlay = ToggleSentencePlayButtonAction(
                playback, loopParagraphIndex, loopStartMilliseconds, loopEndMilliseconds, currentLoop, totalLoops,
                waitingForLoopState, loopHasEnteredRangeState, detailState, preferencesState, directReadPoetryState,
                style, activeParagraphIndex, wordPlayback, onRequireVip, noticeTextState,
            ),
            isSentencePlayActive = SentencePlayButtonActive(playback, loopParagraphIndex, activeParagraphIndex),
            onWordClick = PlayWordAction(playback, wordPlayback, loopParagraphIndex, waitingForLoopState, preferencesState),
        )
    }
}
