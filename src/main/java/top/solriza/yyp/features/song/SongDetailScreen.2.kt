package top.solriza.yyp.features.song

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import kotlinx.coroutines.delay

internal fun getPlaybackSettings(state: MutableState<SongPlaybackSettings>) = state.value

private fun getDetail(state: MutableState<SongDetail?>) = state.value

private fun isSaving(state: MutableState<Boolean>) = state.value

private fun setSaving(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getErrorMessage(state: MutableState<String?>) = state.value

private fun getFavoriteState(state: MutableState<SongFavoriteState>) = state.value

private fun isFavoriteLoading(state: MutableState<Boolean>) = state.value

private fun setFavoriteLoading(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun getLineIndex(state: MutableIntState) = state.intValue

internal fun getTokenIndex(state: MutableIntState) = state.intValue

internal fun isPlaying(state: MutableState<Boolean>) = state.value

private fun setPlaying(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isPaused(state: MutableState<Boolean>) = state.value

private fun setPaused(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isSeeking(state: MutableState<Boolean>) = state.value

private fun setSeeking(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getPlaybackMode(state: MutableState<SongPlaybackMode>) = state.value

private fun getGeneration(state: MutableIntState) = state.intValue

private fun getPendingLine(state: MutableIntState) = state.intValue

private fun getPendingToken(state: MutableIntState) = state.intValue

private fun getHighlightLine(state: MutableIntState) = state.intValue

private fun isNoticeShown(state: MutableState<Boolean>) = state.value

private fun setNoticeShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getNotice(state: MutableState<SongDetailNotice?>) = state.value

private suspend fun loadFavoriteState(
    session: AuthSession?,
    songService: SongService,
    favoriteLoading: MutableState<Boolean>,
    favoriteState: MutableState<SongFavoriteState>,
    detail: SongDetail
) {
    // Without a valid session, this returns before the loading flag is set, so it never flickers.
    val activeSession = session?.takeIf { it.isValid } ?: return
    setFavoriteLoading(favoriteLoading, true)
    try {
        setFavoriteState(
            favoriteState,
            songService.fetchFavoriteState(activeSession, detail.uuid)
        )
    } catch (_: Exception) {
        // On failure the current state is written back unchanged, so an earlier value survives a
        // failed fetch.
        setFavoriteState(favoriteState, getFavoriteState(favoriteState))
    } finally {
        setFavoriteLoading(favoriteLoading, false)
    }
}

private fun SongAudioPlayer.stopPlayback(
    generation: MutableIntState,
    playing: MutableState<Boolean>,
    paused: MutableState<Boolean>,
    seeking: MutableState<Boolean>,
    playbackMode: MutableState<SongPlaybackMode>,
    lineIndex: MutableIntState,
    tokenIndex: MutableIntState,
    resetPosition: Boolean
) {
    // Bumping the generation first makes any running token wait or pause loop see a mismatch and
    // exit, so stale playback cannot resume after stop.
    setGeneration(generation, getGeneration(generation) + 1)
    stop()
    setPlaying(playing, false)
    setPaused(paused, false)
    setSeeking(seeking, false)
    setPlaybackMode(playbackMode, SongPlaybackMode.None)
    // -1 marks no current line or token.
    if (resetPosition) {
        setLineIndex(lineIndex, -1)
        setTokenIndex(tokenIndex, -1)
    }
}

private fun SongAudioPlayer.finishPlayback(
    generation: MutableIntState,
    playing: MutableState<Boolean>,
    paused: MutableState<Boolean>,
    seeking: MutableState<Boolean>,
    playbackMode: MutableState<SongPlaybackMode>
) {
    // Same as stopPlayback but keeps the line and token position.
    setGeneration(generation, getGeneration(generation) + 1)
    stop()
    setPlaying(playing, false)
    setPaused(paused, false)
    setSeeking(seeking, false)
    setPlaybackMode(playbackMode, SongPlaybackMode.None)
}

private fun tokenAt(
    detail: MutableState<SongDetail?>,
    lineIndex: Int,
    tokenIndex: Int
): SongLyricToken? = getDetail(detail)?.lyrics?.getOrNull(lineIndex)?.tokens?.getOrNull(tokenIndex)

private fun lineAt(
    detail: MutableState<SongDetail?>,
    lineIndex: Int
): SongLyricLine? = getDetail(detail)?.lyrics?.getOrNull(lineIndex)

private fun isLastToken(
    detail: MutableState<SongDetail?>,
    lineIndex: Int,
    tokenIndex: Int
): Boolean {
    val current = getDetail(detail) ?: return true
    // A missing detail counts as finished. A missing line yields -1, so any index counts as its
    // last token.
    return tokenIndex >= (current.lyrics.getOrNull(lineIndex)?.tokens?.lastIndex ?: -1)
}

private fun nextPosition(
    detail: MutableState<SongDetail?>,
    lineIndex: Int,
    tokenIndex: Int
): SongTokenPosition? {
    val lyrics = getDetail(detail)?.lyrics ?: return null
    for (line in lineIndex until lyrics.size) {
        val firstToken = if (line == lineIndex) tokenIndex + 1 else 0
        if (firstToken < lyrics[line].tokens.size) {
            return SongTokenPosition(line, firstToken)
        }
    }
    return null
}

// Next line after lineIndex that has a synthetic speech request.
private fun nextLinePosition(
    detail: MutableState<SongDetail?>,
    lineIndex: Int
): Int? {
    val lyrics = getDetail(detail)?.lyrics ?: return null
    for (line in (lineIndex + 1) until lyrics.size) {
        if (lyrics[line].syntheticSpeechRequest != null) {
            return line
        }
    }
    return null
}

internal fun isLineLocked(lineIndex: Int, detail: SongDetail): Boolean {
    return detail.needVip && lineIndex >= detail.freeNum
}

private fun showVipGuide(
    session: AuthSession?,
    notice: MutableState<SongDetailNotice?>,
    detail: SongDetail
) {
    setNotice(
        notice,
        if (session?.takeIf { it.isValid } == null || detail.isGuest) {
            SongDetailNotice.LoginRequired(AppStrings.get(R.string.media_3aeba5f30c8a))
        } else {
            SongDetailNotice.VipRequired(AppStrings.get(R.string.media_31cee8644706))
        }
    )
}

private fun usesSyntheticSpeech(
    detail: MutableState<SongDetail?>,
    settings: MutableState<SongPlaybackSettings>,
    mode: SongPlaybackMode
): Boolean {
    // Word mode never uses synthetic speech, whatever the settings say.
    return getDetail(detail)?.syntheticSpeechEnabled == true &&
        mode != SongPlaybackMode.Word &&
        getPlaybackSettings(settings).pronunciationMode == SongPronunciationPlaybackMode.Synthetic
}

private suspend fun waitWhilePaused(
    paused: MutableState<Boolean>,
    generation: MutableIntState,
    expectedGeneration: Int
) {
    while (isPaused(paused) && expectedGeneration == getGeneration(generation)) {
        delay(80)
    }
}

// Waits up to five seconds in 80 ms steps, holding while paused and giving up once the generation changes.
private suspend fun waitTokenPause(
    generation: MutableIntState,
    paused: MutableState<Boolean>,
    seconds: Float,
    expectedGeneration: Int
) {
    // Clamped to 0–5 s, so negative values give no wait. For example, 0.25 s gives 250 ms, slept
    // as 80, 80, 80 and 10 ms. Time spent paused is not counted.
    val totalMillis = (seconds.coerceIn(0f, 5f) * 1_000f).toLong()
    var elapsed = 0L
    while (elapsed < totalMillis && expectedGeneration == getGeneration(generation)) {
        waitWhilePaused(paused, generation, expectedGeneration)
        // The generation can change during a pause, so it is checked again before sleeping.
        if (expectedGeneration != getGeneration(generation)) return
        val step = minOf(80L, totalMillis - elapsed)
        delay(step)
        elapsed += step
    }
}

private fun SongAudioPlayer.setPlaybackPaused(
    mode: MutableState<SongPlaybackMode>,
    paused: MutableState<Boolean>,
    playing: MutableState<Boolean>,
    seeking: MutableState<Boolean>,
    pause: Boolean
) {
    // Does nothing when idle or already in the requested state, so the player never gets a
    // repeated pause or resume.
    if (getPlaybackMode(mode) == SongPlaybackMode.None || isPaused(paused) == pause) {
        return
    }
    setPaused(paused, pause)
    setPlaying(playing, !pause)
    setSeeking(seeking, false)
    if (pause) pause() else resume()
}
