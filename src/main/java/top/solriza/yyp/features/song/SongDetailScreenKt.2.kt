/*
 * Starts song playback for one token, one line or the whole song, working only through Compose
 * state holders shared with the screen, and restarts line or whole-song playback when the
 * pronunciation mode changes. playToken, playLine and togglePlayAll first decide whether a tap
 * pauses, resumes or starts playback. Every start goes through beginPlayback. beginPlayback checks
 * the line lock and the audio source, bumps the shared session counter and sets the visible state.
 * It then launches a coroutine that runs either the synthetic-speech loop or the voice-folder
 * loop. That loop gets the counter state and the id read right after the bump.
 */
package top.solriza.yyp.features.song

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings

// Song detail screen helpers for starting playback of a word, a line or all lines, and for
// restarting playback when the pronunciation mode changes.
private fun beginPlayback(
    scope: CoroutineScope,
    detailState: MutableState<SongDetail?>,
    session: AuthSession?,
    noticeState: MutableState<SongDetailNotice?>,
    player: SongAudioPlayer,
    playbackSession: MutableIntState,
    isPlaying: MutableState<Boolean>,
    isPaused: MutableState<Boolean>,
    isPreparing: MutableState<Boolean>,
    playbackMode: MutableState<SongPlaybackMode>,
    currentLine: MutableIntState,
    currentToken: MutableIntState,
    settingsState: MutableState<SongPlaybackSettings>,
    syntheticSpeechUrlCache: MutableMap<String, String>,
    service: SongService,
    voiceFolder: String,
    row: Int,
    col: Int,
    mode: SongPlaybackMode
) {
    // If no song detail is loaded yet, nothing happens and no state changes.
    val detail = readDetail(detailState) ?: return
    // A locked row shows the VIP guide instead of playing. Any current playback is also stopped,
    // so audio from an earlier row does not keep going behind the guide.
    if (isLineLocked(row, detail)) {
        showVipGuide(session, noticeState, detail)
        stopPlayback(player, playbackSession, isPlaying, isPaused, isPreparing, playbackMode, currentLine, currentToken, false)
        return
    }
    // The audio source is chosen from the detail, the settings and the requested mode. The same
    // flag later picks both the token index and the coroutine body, so both agree.
    val useSyntheticSpeech = usesSyntheticSpeech(detailState, settingsState, mode)
    if (useSyntheticSpeech) {
        val line = lineAt(detailState, row)
        // Synthetic speech needs a request on the target line. If the row has no line, or the line
        // has no request, a message notice is shown and playback stops.
        if (line?.syntheticSpeechRequest == null) {
            setNotice(
                noticeState,
                SongDetailNotice.Message(
                    title = AppStrings.get(R.string.media_c02e76d8af9e),
                    message = AppStrings.get(R.string.media_69b7257fae42)
                )
            )
            stopPlayback(player, playbackSession, isPlaying, isPaused, isPreparing, playbackMode, currentLine, currentToken, false)
            return
        }
    } else if (tokenAt(detailState, row, col) == null) {
        // On the voice path, a missing token at row and col ends playback through finishPlayback
        // without a notice, unlike the two checks above.
        finishPlayback(player, playbackSession, isPlaying, isPaused, isPreparing, playbackMode)
        return
    }
    // The counter is raised before it is read. For example, a counter of 4 becomes 5, and 5 is
    // passed as requestId or runId. A loop launched earlier still holds 4.
    setPlaybackSession(playbackSession, readPlaybackSession(playbackSession) + 1)
    val sessionId = readPlaybackSession(playbackSession)
    setPlaybackMode(playbackMode, mode)
    setIsPlaying(isPlaying, true)
    setIsPaused(isPaused, false)
    // Preparing is set to true before any audio is loaded. The launched loop receives this state
    // and updates it from there.
    setIsPreparing(isPreparing, true)
    setCurrentLine(currentLine, row)
    // Synthetic speech is tracked per line, so -1 means no word is highlighted. The voice path
    // starts highlighting at the requested column.
    setCurrentToken(currentToken, if (useSyntheticSpeech) -1 else col)
    // All the state above is set synchronously, before the coroutine is launched. The screen
    // therefore shows the new line, mode and preparing state at once.
    scope.launch {
        if (useSyntheticSpeech) {
            runSyntheticSpeechPlayback(
                player = player,
                playbackId = playbackSession,
                detailState = detailState,
                session = session,
                noticeState = noticeState,
                lineState = currentLine,
                tokenState = currentToken,
                modeState = playbackMode,
                pausedState = isPaused,
                playingState = isPlaying,
                loadingState = isPreparing,
                syntheticSpeechUrlCache = syntheticSpeechUrlCache,
                service = service,
                playbackSettingsState = settingsState,
                startLine = row,
                mode = mode,
                requestId = sessionId
            )
        } else {
            // The names do not line up here: isPlaying is passed as wordActive and isPreparing as
            // lineActive. The synthetic branch above passes them as playingState and loadingState.
            runPlayback(
                player = player,
                voice = voiceFolder,
                playbackRunId = playbackSession,
                detailState = detailState,
                session = session,
                noticeState = noticeState,
                rowIndex = currentLine,
                colIndex = currentToken,
                playbackMode = playbackMode,
                paused = isPaused,
                wordActive = isPlaying,
                lineActive = isPreparing,
                settingsState = settingsState,
                startRow = row,
                startCol = col,
                mode = mode,
                runId = sessionId
            )
        }
    }
}

/**
 * Always starts a fresh Word-mode run at the token's row and column. Unlike the line and play-all
 * entry points, it never toggles pause.
 */
internal fun playToken(
    scope: CoroutineScope,
    detailState: MutableState<SongDetail?>,
    session: AuthSession?,
    noticeState: MutableState<SongDetailNotice?>,
    player: SongAudioPlayer,
    playbackSession: MutableIntState,
    isPlaying: MutableState<Boolean>,
    isPaused: MutableState<Boolean>,
    isPreparing: MutableState<Boolean>,
    playbackMode: MutableState<SongPlaybackMode>,
    currentLine: MutableIntState,
    currentToken: MutableIntState,
    settingsState: MutableState<SongPlaybackSettings>,
    syntheticSpeechUrlCache: MutableMap<String, String>,
    service: SongService,
    voiceFolder: String,
    token: SongLyricToken
) {
    beginPlayback(
        scope = scope,
        detailState = detailState,
        session = session,
        noticeState = noticeState,
        player = player,
        playbackSession = playbackSession,
        isPlaying = isPlaying,
        isPaused = isPaused,
        isPreparing = isPreparing,
        playbackMode = playbackMode,
        currentLine = currentLine,
        currentToken = currentToken,
        settingsState = settingsState,
        syntheticSpeechUrlCache = syntheticSpeechUrlCache,
        service = service,
        voiceFolder = voiceFolder,
        row = token.row,
        col = token.col,
        mode = SongPlaybackMode.Word
    )
}

/**
 * Tapping the line that is already playing in Line mode toggles pause or resume. Any other tap
 * starts Line-mode playback of that row.
 */
internal fun playLine(
    isPlaying: MutableState<Boolean>,
    playbackMode: MutableState<SongPlaybackMode>,
    currentLine: MutableIntState,
    player: SongAudioPlayer,
    isPaused: MutableState<Boolean>,
    isPreparing: MutableState<Boolean>,
    currentToken: MutableIntState,
    scope: CoroutineScope,
    detailState: MutableState<SongDetail?>,
    session: AuthSession?,
    noticeState: MutableState<SongDetailNotice?>,
    playbackSession: MutableIntState,
    settingsState: MutableState<SongPlaybackSettings>,
    syntheticSpeechUrlCache: MutableMap<String, String>,
    service: SongService,
    voiceFolder: String,
    row: Int
) {
    // The row is playing in Line mode, so this tap pauses it without touching the session counter.
    if (readIsPlaying(isPlaying) && readPlaybackMode(playbackMode) == SongPlaybackMode.Line && readCurrentLine(currentLine) == row) {
        setPlaybackPaused(
            player = player,
            playbackMode = playbackMode,
            isPaused = isPaused,
            isPlaying = isPlaying,
            isPreparing = isPreparing,
            paused = true
        )
        return
    }
    // The row is paused in Line mode, so this tap resumes it in place rather than restarting it.
    if (readIsPaused(isPaused) && readPlaybackMode(playbackMode) == SongPlaybackMode.Line && readCurrentLine(currentLine) == row) {
        setPlaybackPaused(
            player = player,
            playbackMode = playbackMode,
            isPaused = isPaused,
            isPlaying = isPlaying,
            isPreparing = isPreparing,
            paused = false
        )
        return
    }
    beginPlayback(
        scope = scope,
        detailState = detailState,
        session = session,
        noticeState = noticeState,
        player = player,
        playbackSession = playbackSession,
        isPlaying = isPlaying,
        isPaused = isPaused,
        isPreparing = isPreparing,
        playbackMode = playbackMode,
        currentLine = currentLine,
        currentToken = currentToken,
        settingsState = settingsState,
        syntheticSpeechUrlCache = syntheticSpeechUrlCache,
        service = service,
        voiceFolder = voiceFolder,
        row = row,
        col = if (row == readCurrentLine(currentLine) && readCurrentToken(currentToken) >= 0) readCurrentToken(currentToken) else 0,
        mode = SongPlaybackMode.Line
    )
}

/**
 * The play-all button pauses any active playback, resumes a paused one, or else starts All mode
 * from the current position.
 */
internal fun togglePlayAll(
    detailState: MutableState<SongDetail?>,
    isPlaying: MutableState<Boolean>,
    player: SongAudioPlayer,
    playbackMode: MutableState<SongPlaybackMode>,
    isPaused: MutableState<Boolean>,
    isPreparing: MutableState<Boolean>,
    currentLine: MutableIntState,
    currentToken: MutableIntState,
    session: AuthSession?,
    noticeState: MutableState<SongDetailNotice?>,
    scope: CoroutineScope,
    playbackSession: MutableIntState,
    settingsState: MutableState<SongPlaybackSettings>,
    syntheticSpeechUrlCache: MutableMap<String, String>,
    service: SongService,
    voiceFolder: String
) {
    val detail = readDetail(detailState) ?: return
    // This pause applies in every mode, not only All, so the button also pauses word or line
    // playback.
    if (readIsPlaying(isPlaying)) {
        setPlaybackPaused(player, playbackMode, isPaused, isPlaying, isPreparing, paused = true)
        return
    }
    // Resuming needs a mode other than None. A paused flag left over with mode None falls through
    // and starts a new run instead.
    if (readIsPaused(isPaused) && readPlaybackMode(playbackMode) != SongPlaybackMode.None) {
        setPlaybackPaused(player, playbackMode, isPaused, isPlaying, isPreparing, paused = false)
        return
    }

    val startRow = if (readCurrentLine(currentLine) < 0) 0 else readCurrentLine(currentLine)
    val startCol = if (readCurrentLine(currentLine) >= 0 && readCurrentToken(currentToken) >= 0) readCurrentToken(
        currentToken
    ) else 0
    // The lock is checked here only to show the guide. Returning early skips the stopPlayback call
    // that beginPlayback would make.
    if (isLineLocked(startRow, detail)) {
        showVipGuide(session, noticeState, detail)
        return
    }
    beginPlayback(
        scope = scope,
        detailState = detailState,
        session = session,
        noticeState = noticeState,
        player = player,
        playbackSession = playbackSession,
        isPlaying = isPlaying,
        isPaused = isPaused,
        isPreparing = isPreparing,
        playbackMode = playbackMode,
        currentLine = currentLine,
        currentToken = currentToken,
        settingsState = settingsState,
        syntheticSpeechUrlCache = syntheticSpeechUrlCache,
        service = service,
        voiceFolder = voiceFolder,
        row = startRow,
        col = startCol,
        mode = SongPlaybackMode.All
    )
}

/**
 * Only Line and All runs with a current line are restarted. Word runs and idle states are left as
 * they are.
 */
internal fun restartPlaybackForPronunciationModeChange(
    playbackMode: MutableState<SongPlaybackMode>,
    currentLine: MutableIntState,
    isPaused: MutableState<Boolean>,
    scope: CoroutineScope,
    detailState: MutableState<SongDetail?>,
    session: AuthSession?,
    noticeState: MutableState<SongDetailNotice?>,
    player: SongAudioPlayer,
    playbackSession: MutableIntState,
    isPlaying: MutableState<Boolean>,
    isPreparing: MutableState<Boolean>,
    currentToken: MutableIntState,
    settingsState: MutableState<SongPlaybackSettings>,
    syntheticSpeechUrlCache: MutableMap<String, String>,
    service: SongService,
    voiceFolder: String
) {
    val mode = readPlaybackMode(playbackMode)
    // The paused flag is read before beginPlayback, because beginPlayback always clears it when it
    // starts.
    if ((mode == SongPlaybackMode.Line || mode == SongPlaybackMode.All) && readCurrentLine(currentLine) >= 0) {
        val wasPaused = readIsPaused(isPaused)
        // The restart begins at column 0 of the current line in the same mode. The new session id
        // replaces the one held by the running loop.
        beginPlayback(
            scope = scope,
            detailState = detailState,
            session = session,
            noticeState = noticeState,
            player = player,
            playbackSession = playbackSession,
            isPlaying = isPlaying,
            isPaused = isPaused,
            isPreparing = isPreparing,
            playbackMode = playbackMode,
            currentLine = currentLine,
            currentToken = currentToken,
            settingsState = settingsState,
            syntheticSpeechUrlCache = syntheticSpeechUrlCache,
            service = service,
            voiceFolder = voiceFolder,
            row = readCurrentLine(currentLine),
            col = 0,
            mode = mode
        )
        // Keep the restarted playback paused if it was paused before the change.
        if (wasPaused && readPlaybackMode(playbackMode) == mode) {
            // The mode check skips pausing again when beginPlayback returned early and the stored
            // mode no longer matches.
            setPlaybackPaused(player, playbackMode, isPaused, isPlaying, isPreparing, paused = true)
        }
    }
}
