/*
 * Builds the song detail screen from one composable that creates all of its state up front in
 * remembered holders and passes those same holders to the loader, top bar, bottom actions, content
 * list and settings sheet, each of which may write into them. Song data comes in through
 * loadDetail, which is keyed on the user, the song and a retry counter. The playing position comes
 * back through currentLineIndex and renderedLineCount, which drive an effect that scrolls the list
 * to the current line. The player is created once per context and handed to AudioPlayerDisposer,
 * and the notice holder picks which of three dialogs, if any, is drawn over the screen.
 */
package top.solriza.yyp.features.song

import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ruby.RubyReadingSizeSettings
import top.solriza.yyp.core.ruby.RubyTokenTypography

/**
 * Shows one song's details and lyrics, and owns the playback, favorite and notice state for it.
 * The state lives in holders that the pieces of this screen (its actions, content and playback
 * functions) read and write directly.
 */
@Composable
fun SongDetailScreen(
    session: AuthSession?,
    uuid: String,
    fallbackTitle: String,
    readingSizeSettings: RubyReadingSizeSettings = RubyReadingSizeSettings.default,
    onBack: () -> Unit,
    onRequireVip: () -> Unit,
    onRequireLogin: () -> Unit,
    service: SongService = remember { SongService() }
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Rebuilt only when the context changes, so every read below goes through the same store
    // instance.
    val settingsStore = remember(context) { SongSettingsStore(context) }
    // These three loads run once, on first composition, with no key, so a later change in the
    // store does not show here until the screen leaves composition and comes back.
    val rubyDisplayStyle = remember { settingsStore.loadRubyDisplayStyle() }
    val pinyinScheme = remember { settingsStore.loadPinyinScheme() }
    val voiceFolder = remember { settingsStore.loadVoiceFolder() }
    // Recomputed only when readingSizeSettings changes; the lyric reading typography is the base
    // it scales from.
    val typography = remember(readingSizeSettings) {
        readingSizeSettings.typography(layoutBase = RubyTokenTypography.lyricReading)
    }
    // Held as state, unlike the three loads above, so a value written through
    // changePlaybackSettings recomposes the content, actions and sheet at once.
    val playbackSettings = remember { mutableStateOf(settingsStore.loadPlaybackSettings()) }
    val detail = remember { mutableStateOf<SongDetail?>(null) }
    // Starts true so the first frame shows loading instead of an empty or error state before
    // loadDetail has run.
    val loading = remember { mutableStateOf(true) }
    val errorText = remember { mutableStateOf("") }
    val favoriteState = remember { mutableStateOf(SongFavoriteState()) }
    val favoriteLoading = remember { mutableStateOf(false) }
    // -1 means no line or token is active; the scroll effect below returns early for any negative
    // line index.
    val currentLineIndex = remember { mutableIntStateOf(-1) }
    val currentTokenIndex = remember { mutableIntStateOf(-1) }
    val isPlaying = remember { mutableStateOf(false) }
    val isPlaybackPaused = remember { mutableStateOf(false) }
    val isPreparingPlayback = remember { mutableStateOf(false) }
    // Stays None until the actions or content start a playback.
    val activePlaybackMode = remember { mutableStateOf(SongPlaybackMode.None) }
    // Bumped on every reload and every start, so work started under an older value can be told
    // apart from the current one.
    val playbackSession = remember { mutableIntStateOf(0) }
    // Passed to the content as the visible lyric count and to loadDetail as the rendered count;
    // the scroll effect treats lines at or past it as not yet on screen.
    val renderedLineCount = remember { mutableIntStateOf(0) }
    val renderSession = remember { mutableIntStateOf(0) }
    val reloadKey = remember { mutableIntStateOf(0) }
    // Opened from the bottom actions and closed only by the sheet's onDismiss.
    val showSettingsSheet = remember { mutableStateOf(false) }
    // Null means no dialog; setting any of the three notice kinds shows the matching dialog at the
    // end of this function.
    val notice = remember { mutableStateOf<SongDetailNotice?>(null) }
    // A plain map, not state, so writing to it never triggers recomposition. loadDetail clears it,
    // so a reload or retry asks for the spoken lines again.
    val syntheticSpeechUrlCache = remember { mutableMapOf<String, String>() }

    // Clears the error text and notice whenever the locale revision changes, so a message built in
    // the old language is not left on screen; on first composition both are already empty.
    LaunchedEffect(AppStrings.localeRevision) {
        errorText.value = ""
        notice.value = null
    }
    // Built from the application context, so the player does not hold on to the screen's own
    // context.
    val player = remember(context) { SongAudioPlayer(context.applicationContext) }
    val listState = rememberLazyListState()
    // The same color is used for the top bar, the scaffold and the content background so they read
    // as one panel.
    val songPanelColor = SongPanelColor

    // Keyed on openid so that a different user reloads. reloadKey is bumped by the retry action to
    // force a reload with the same user and song. Without a session the load fails with a message
    // asking to log in, which the error card shows.
    LaunchedEffect(session?.openid, uuid, reloadKey.intValue) {
        // scope comes from rememberCoroutineScope, so any work loadDetail launches on it lives as
        // long as the screen, not as long as this effect run.
        loadDetail(
            audioMap = syntheticSpeechUrlCache,
            service = service,
            session = session,
            songId = uuid,
            scope = scope,
            isLoading = loading,
            errorMessage = errorText,
            detail = detail,
            favoriteState = favoriteState,
            favoriteLoading = favoriteLoading,
            renderedLyricsCount = renderedLineCount,
            lyricsRenderSession = renderSession,
            audioPlayer = player,
            playbackSession = playbackSession,
            isPlaying = isPlaying,
            isPaused = isPlaybackPaused,
            isPreparing = isPreparingPlayback,
            playbackMode = activePlaybackMode,
            currentLine = currentLineIndex,
            currentToken = currentTokenIndex
        )
    }

    LaunchedEffect(
        currentLineIndex.intValue,
        renderedLineCount.intValue,
        detail.value?.uuid,
        playbackSettings.value.autoScrollCurrentLine
    ) {
        // With auto-scroll turned off the list is never moved here, even while playback advances.
        if (!playbackSettings.value.autoScrollCurrentLine) return@LaunchedEffect
        val lineIndex = currentLineIndex.intValue
        if (lineIndex < 0 || renderedLineCount.intValue <= 0) return@LaunchedEffect
        val currentDetail = detail.value ?: return@LaunchedEffect
        // A line at or past renderedLineCount has not been rendered yet, so there is nothing to
        // center on.
        if (!currentDetail.hasLyrics || lineIndex >= renderedLineCount.intValue) return@LaunchedEffect
        centerSongLine(listState, lineIndex + 1)
    }

    // Keyed on the player, so a new player built for a new context gets its own disposer and the
    // old one's effect is left.
    DisposableEffect(player) {
        AudioPlayerDisposer(player)
    }

    // The top bar, the bottom actions and the body all share the same holders, so a change made in
    // one, such as a favorite or playback start, shows in the others on the next recomposition.
    Scaffold(
        topBar = {
            SongDetailTopBar(
                containerColor = songPanelColor,
                title = fallbackTitle,
                detail = detail,
                onBack = onBack
            )
        },
        bottomBar = {
            SongDetailActions(
                scope = scope,
                session = session,
                service = service,
                player = player,
                syntheticSpeechUrlCache = syntheticSpeechUrlCache,
                detailState = detail,
                favoriteState = favoriteState,
                favoriteLoading = favoriteLoading,
                isPlaying = isPlaying,
                isPreparing = isPreparingPlayback,
                noticeState = notice,
                showSettingsSheet = showSettingsSheet,
                playbackMode = activePlaybackMode,
                isPlaybackPaused = isPlaybackPaused,
                currentLine = currentLineIndex,
                currentToken = currentTokenIndex,
                playbackSession = playbackSession,
                settingsState = playbackSettings,
                voiceFolder = voiceFolder
            )
        },
        containerColor = songPanelColor
    ) { paddingValues ->
        SongDetailContent(
            backgroundColor = songPanelColor,
            listState = listState,
            typography = typography,
            player = player,
            session = session,
            scope = scope,
            syntheticSpeechUrlCache = syntheticSpeechUrlCache,
            service = service,
            loadingState = loading,
            messageState = errorText,
            retryState = reloadKey,
            detailState = detail,
            visibleLyricCountState = renderedLineCount,
            displayStyle = rubyDisplayStyle,
            rubyScheme = pinyinScheme,
            settingsState = playbackSettings,
            currentLine = currentLineIndex,
            currentToken = currentTokenIndex,
            isPlaying = isPlaying,
            playbackMode = activePlaybackMode,
            isPlaybackPaused = isPlaybackPaused,
            isPreparing = isPreparingPlayback,
            noticeState = notice,
            playbackSession = playbackSession,
            voiceFolder = voiceFolder,
            contentPadding = paddingValues
        )
    }

    // The sheet exists only while the flag is true; dismissing it removes it from composition.
    if (showSettingsSheet.value) {
        SongPlaybackSettingsSheet(
            settings = playbackSettings.value,
            syntheticSpeechEnabled = detail.value?.syntheticSpeechEnabled == true,
            onSettingsChange = { updated ->
                changePlaybackSettings(
                    settingsStore = settingsStore,
                    settingsState = playbackSettings,
                    playbackMode = activePlaybackMode,
                    currentLine = currentLineIndex,
                    isPaused = isPlaybackPaused,
                    scope = scope,
                    detailState = detail,
                    session = session,
                    noticeState = notice,
                    player = player,
                    playbackSession = playbackSession,
                    isPlaying = isPlaying,
                    isPreparing = isPreparingPlayback,
                    currentToken = currentTokenIndex,
                    syntheticSpeechUrlCache = syntheticSpeechUrlCache,
                    service = service,
                    voiceFolder = voiceFolder,
                    newSettings = updated
                )
            },
            onDismiss = { showSettingsSheet.value = false }
        )
    }

    when (val currentNotice = notice.value) {
        // No notice means no dialog is drawn.
        null -> {}
        is SongDetailNotice.Message -> {
            // Both the outside dismiss and the single button only clear the notice.
            AlertDialog(
                onDismissRequest = { notice.value = null },
                confirmButton = {
                    Button(
                        onClick = { notice.value = null },
                        content = SongDetailScreenComposables.firstTextButtonText
                    )
                },
                title = { Text(currentNotice.title) },
                text = { Text(currentNotice.message) }
            )
        }

        is SongDetailNotice.LoginRequired -> {
            // The confirm button clears the notice before calling onRequireLogin, so the dialog
            // does not stay up while login opens; the dismiss button only clears it.
            AlertDialog(
                onDismissRequest = { notice.value = null },
                confirmButton = {
                    Button(
                        onClick = {
                            notice.value = null
                            onRequireLogin()
                        },
                        content = SongDetailScreenComposables.secondTextButtonText
                    )
                },
                dismissButton = {
                    TextButton(
                        onClick = { notice.value = null },
                        content = SongDetailScreenComposables.thirdTextButtonText
                    )
                },
                title = SongDetailScreenComposables.plainText,
                text = { Text(currentNotice.message) }
            )
        }

        is SongDetailNotice.VipRequired -> {
            // Same shape as the login dialog: confirm clears the notice and then calls
            // onRequireVip, and dismiss only clears it.
            AlertDialog(
                onDismissRequest = { notice.value = null },
                confirmButton = {
                    Button(
                        onClick = {
                            notice.value = null
                            onRequireVip()
                        },
                        content = SongDetailScreenComposables.fourthTextButtonText
                    )
                },
                dismissButton = {
                    TextButton(
                        onClick = { notice.value = null },
                        content = SongDetailScreenComposables.fifthTextButtonText
                    )
                },
                title = SongDetailScreenComposables.plainTextAlt,
                text = { Text(currentNotice.message) }
            )
        }
    }
}
