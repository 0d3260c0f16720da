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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ruby.RubyReadingSizeSettings
import top.solriza.yyp.core.ruby.RubyTokenTypography

/**
 * Shows one song's details and lyrics, and owns the playback, favorite and notice state for it.
 * Child composables change that state only through the setters passed to them.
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
    val settingsStore = remember(context) { SongSettingsStore(context) }
    // These three settings are read once, when the screen enters composition. Changes saved to the
    // store later do not show up here until the screen is composed again.
    val rubyDisplayStyle = remember { settingsStore.loadRubyDisplayStyle() }
    val pinyinScheme = remember { settingsStore.loadPinyinScheme() }
    val voiceFolder = remember { settingsStore.loadVoiceFolder() }
    val typography = remember(readingSizeSettings) {
        readingSizeSettings.typography(base = RubyTokenTypography.lyricReading)
    }
    var playbackSettings by remember { mutableStateOf(settingsStore.loadPlaybackSettings()) }
    var detail by remember { mutableStateOf<SongDetail?>(null) }
    var loading by remember { mutableStateOf(true) }
    var errorText by remember { mutableStateOf("") }
    var favoriteState by remember { mutableStateOf(SongFavoriteState()) }
    var favoriteLoading by remember { mutableStateOf(false) }
    var currentLineIndex by remember { mutableIntStateOf(-1) }
    var currentTokenIndex by remember { mutableIntStateOf(-1) }
    var isPlaying by remember { mutableStateOf(false) }
    var isPlaybackPaused by remember { mutableStateOf(false) }
    var isPreparingPlayback by remember { mutableStateOf(false) }
    var activePlaybackMode by remember { mutableStateOf(SongPlaybackMode.None) }
    // Bumped on every reload and passed down, so work started under an older value can be told
    // apart from the current one.
    var playbackSession by remember { mutableIntStateOf(0) }
    var renderedLineCount by remember { mutableIntStateOf(0) }
    var renderSession by remember { mutableIntStateOf(0) }
    var reloadKey by remember { mutableIntStateOf(0) }
    var showSettingsSheet by remember { mutableStateOf(false) }
    var notice by remember { mutableStateOf<SongDetailNotice?>(null) }
    // A plain map, not state, so writing to it never triggers recomposition. loadDetail does not
    // clear it, so cached URLs survive reloads and retries.
    val syntheticSpeechUrlCache = remember { mutableMapOf<String, String>() }

    // Error and notice texts were built in the previous language, so they are dropped when the
    // locale changes. This also runs once on first composition, when both are already empty.
    LaunchedEffect(AppStrings.localeRevision) {
        errorText = ""
        notice = null
    }
    // Built on the application context so the player does not hold the Activity. A new context
    // gives a new player, and the DisposableEffect below then releases the old one.
    val player = remember(context) { SongAudioPlayer(context.applicationContext) }
    val listState = rememberLazyListState()
    val songPanelColor = getSongPanelColor()

    // Resets playback and render state, then loads the song for the current session.
    suspend fun loadDetail() {
        loading = true
        errorText = ""
        detail = null
        favoriteState = SongFavoriteState()
        favoriteLoading = false
        renderedLineCount = 0
        renderSession += 1
        // The player is stopped before the session is bumped and the flags are cleared, so audio
        // from the previous song does not keep running under the reset state.
        player.stop()
        playbackSession += 1
        isPlaying = false
        isPlaybackPaused = false
        isPreparingPlayback = false
        activePlaybackMode = SongPlaybackMode.None
        currentLineIndex = -1
        currentTokenIndex = -1

        // Any failure, including a missing session or a null refreshed token, ends up as
        // errorText. The require messages become the visible error.
        runCatching {
            val activeSession = requireNotNull(session) { "请先登录后查看歌曲" }
            val freshToken = requireNotNull(activeSession.refreshAccessTokenIfNeeded(service)) { "请先登录后查看歌曲" }
            val favorite = service.getSongUserFavorite(freshToken, uuid)
            val requestedDetail = service.getSongDetail(freshToken, uuid, includeLyrics = false)
            // The lyric-less detail is published first so the header can render while lyrics load.
            // If the lyrics call then fails, this detail stays and favoriteState stays at its
            // default.
            detail = requestedDetail
            val lyricsState = service.getLyricsJsonState(freshToken, requestedDetail, syntheticSpeechUrlCache)

            favoriteState = favorite
            detail = lyricsState.detail
        }.onFailure {
            errorText = it.message ?: "加载歌曲失败"
        }

        // Reached on both success and failure, so the spinner always clears.
        loading = false
    }

    // Keyed on openid so that a different user reloads. reloadKey is bumped by the retry action to
    // force a reload with the same user and song.
    LaunchedEffect(session?.openid, uuid, reloadKey) {
        loadDetail()
    }

    LaunchedEffect(
        currentLineIndex,
        renderedLineCount,
        detail?.uuid,
        playbackSettings.autoScrollCurrentLine
    ) {
        // Centering is skipped while no line is active (-1), before any lines are rendered, or for
        // a song without lyrics.
        if (!playbackSettings.autoScrollCurrentLine) return@LaunchedEffect
        if (currentLineIndex < 0 || renderedLineCount <= 0) return@LaunchedEffect
        val currentDetail = detail ?: return@LaunchedEffect
        // A line at or past renderedLineCount has not been reported as rendered yet, so there is
        // nothing to center on.
        if (!currentDetail.hasLyrics || currentLineIndex >= renderedLineCount) return@LaunchedEffect
        centerSongLine(listState, currentLineIndex + 1)
    }

    // Runs when the screen leaves composition or when the player instance is replaced.
    DisposableEffect(player) {
        onDispose {
            player.release()
        }
    }

    Scaffold(
        topBar = {
            SongDetailTopBar(
                songPanelColor = songPanelColor,
                fallbackTitle = fallbackTitle,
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
                detail = detail,
                favoriteState = favoriteState,
                favoriteLoading = favoriteLoading,
                isPlaying = isPlaying,
                isPreparing = isPreparingPlayback,
                notice = notice,
                showSettingsSheet = { nextShow -> showSettingsSheet = nextShow },
                activePlaybackMode = activePlaybackMode,
                isPlaybackPaused = isPlaybackPaused,
                currentLineIndex = currentLineIndex,
                currentTokenIndex = currentTokenIndex,
                playbackSession = playbackSession,
                settings = playbackSettings,
                voiceFolder = voiceFolder
            )
        },
        containerColor = songPanelColor
    ) { paddingValues ->
        SongDetailContent(
            songPanelColor = songPanelColor,
            listState = listState,
            typography = typography,
            player = player,
            session = session,
            scope = scope,
            syntheticSpeechUrlCache = syntheticSpeechUrlCache,
            service = service,
            loading = loading,
            errorText = { errorText },
            onReload = { reloadKey += 1 },
            detail = detail,
            renderedLineCount = { nextLineCount -> renderedLineCount = nextLineCount },
            style = rubyDisplayStyle,
            scheme = pinyinScheme,
            settings = playbackSettings,
            currentLine = { currentLineIndex },
            currentToken = { currentTokenIndex },
            isPlaying = { isPlaying },
            isPlaybackPaused = { isPlaybackPaused },
            isPreparing = { isPreparingPlayback },
            playbackMode = activePlaybackMode,
            notice = notice,
            playbackSession = { playbackSession },
            voiceFolder = voiceFolder,
            paddingValues = paddingValues
        )
    }

    if (showSettingsSheet) {
        SongPlaybackSettingsSheet(
            settings = playbackSettings,
            canSpeakSynthetic = detail?.syntheticSpeechEnabled == true,
            onSettingsChanged = { updated ->
                applyPlaybackSettings(
                    settingsStore = settingsStore,
                    playbackSettings = { updated ->
                        playbackSettings = updated
                    },
                    isPlaying = { nextIsPlaying ->
                        isPlaying = nextIsPlaying
                    },
                    activePlaybackMode = { nextActivePlaybackMode ->
                        activePlaybackMode = nextActivePlaybackMode
                    },
                    currentLineIndex = { lineIndex ->
                        currentLineIndex = lineIndex
                    },
                    isPlaybackPaused = { nextIsPlaybackPaused ->
                        isPlaybackPaused = nextIsPlaybackPaused
                    },
                    scope = scope,
                    detail = detail,
                    session = session,
                    service = service,
                    notice = { nextNotice ->
                        notice = nextNotice
                    },
                    player = player,
                    voiceFolder = voiceFolder,
                    playbackSession = { nextPlaybackSession ->
                        playbackSession = nextPlaybackSession
                    },
                    isPreparing = { nextIsPreparing ->
                        isPreparingPlayback = nextIsPreparing
                    },
                    currentTokenIndex = { tokenIndex ->
                        currentTokenIndex = tokenIndex
                    },
                    syntheticSpeechUrlCache = syntheticSpeechUrlCache,
                    updated = updated
                )
            },
            onDismiss = { showSettingsSheet = false }
        )
    }

    // Every dialog clears notice on dismiss. Otherwise it would be shown again on the next
    // recomposition.
    when (val currentNotice = notice) {
        null -> {}
        is SongDetailNotice.Message -> {
            AlertDialog(
                onDismissRequest = { notice = null },
                confirmButton = {
                    Button(onClick = { notice = null }) {
                        Text("知道了")
                    }
                },
                title = { Text(currentNotice.title) },
                text = { Text(currentNotice.message) }
            )
        }

        is SongDetailNotice.LoginRequired -> {
            // The confirm button clears the notice before navigating, so the dialog is not still
            // pending on return.
            AlertDialog(
                onDismissRequest = { notice = null },
                confirmButton = {
                    Button(
                        onClick = {
                            notice = null
                            onRequireLogin()
                        }
                    ) {
                        Text("去登录")
                    }
                },
                dismissButton = {
                    TextButton(onClick = { notice = null }) {
                        Text("取消")
                    }
                },
                title = {},
                text = { Text(currentNotice.message) }
            )
        }

        is SongDetailNotice.VipRequired -> {
            AlertDialog(
                onDismissRequest = { notice = null },
                confirmButton = {
                    Button(
                        onClick = {
                            notice = null
                            onRequireVip()
                        }
                    ) {
                        Text("开通会员")
                    }
                },
                dismissButton = {
                    TextButton(onClick = { notice = null }) {
                        Text("取消")
                    }
                },
                title = {},
                text = { Text(currentNotice.message) }
            )
        }
    }
}
