/*
 * Wraps the screen's Compose state holders in small named read and write helpers, then builds the
 * playback, lyric-navigation, favourite and VIP-notice logic on top of them. Playback uses an
 * integer generation counter: stopPlayback and finishPlayback increment it, and the suspend waits
 * compare it with the value their caller captured, so any running loop quits after a stop. Pausing
 * is polled rather than signalled, so the waits react within one 80 ms step. The lyric helpers
 * read the current detail on every call and treat a missing detail or an out-of-range index as the
 * end of the lyrics.
 */
package top.solriza.yyp.features.song

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import kotlinx.coroutines.delay

/**
 * Each accessor only reads or writes the holder it is given and keeps no state of its own, so the
 * same holder can be reached through several of these names.
 */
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

/**
 * getLineIndex and getTokenIndex both read intValue, so which position they return depends only on
 * the holder the caller passes.
 */
internal fun getLineIndex(state: MutableIntState) = state.intValue

internal fun getTokenIndex(state: MutableIntState) = state.intValue

internal fun isPlaying(state: MutableState<Boolean>) = state.value

private fun setPlaying(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun isPaused(state: MutableState<Boolean>) = state.value

private fun setPaused(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isSeeking(state: MutableState<Boolean>) = state.value

private fun setSeeking(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getPlaybackMode(state: MutableState<SongPlaybackMode>) = state.value

/**
 * The generation counter is the token that playback loops compare against to find out whether they
 * have been stopped.
 */
private fun getGeneration(state: MutableIntState) = state.intValue

private fun getPendingLine(state: MutableIntState) = state.intValue

private fun getPendingToken(state: MutableIntState) = state.intValue

private fun getHighlightLine(state: MutableIntState) = state.intValue

private fun isNoticeShown(state: MutableState<Boolean>) = state.value

private fun setNoticeShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getNotice(state: MutableState<SongDetailNotice?>) = state.value

// The same holders under the names the playback, favourite and start-up pieces of this screen
// use for them.
private fun setGeneration(state: MutableIntState, value: Int) {
    state.intValue = value
}

internal fun setPlaybackMode(state: MutableState<SongPlaybackMode>, mode: SongPlaybackMode) {
    state.value = mode
}

private fun setLineIndex(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setTokenIndex(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setFavoriteState(state: MutableState<SongFavoriteState>, value: SongFavoriteState) {
    state.value = value
}

internal fun setNotice(state: MutableState<SongDetailNotice?>, notice: SongDetailNotice?) {
    state.value = notice
}

internal fun playbackSettings(state: MutableState<SongPlaybackSettings>) = state.value

internal fun currentDetail(state: MutableState<SongDetail?>) = state.value

internal fun currentRunId(state: MutableIntState) = state.intValue

internal fun setRowIndex(state: MutableIntState, row: Int) {
    state.intValue = row
}

internal fun setColIndex(state: MutableIntState, col: Int) {
    state.intValue = col
}

internal fun setWordActive(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun setLineActive(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun showNotice(state: MutableState<SongDetailNotice?>, notice: SongDetailNotice) {
    state.value = notice
}

internal fun readDetail(state: MutableState<SongDetail?>) = state.value

internal fun readBusy(state: MutableState<Boolean>) = state.value

internal fun writeBusy(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun readFavorite(state: MutableState<SongFavoriteState>) = state.value

internal fun writeFavorite(state: MutableState<SongFavoriteState>, value: SongFavoriteState) {
    state.value = value
}

internal fun writeNotice(state: MutableState<SongDetailNotice?>, notice: SongDetailNotice) {
    state.value = notice
}

internal fun readIsPlaying(state: MutableState<Boolean>) = state.value

internal fun readIsPaused(state: MutableState<Boolean>) = state.value

internal fun readPlaybackMode(state: MutableState<SongPlaybackMode>) = state.value

internal fun readCurrentLine(state: MutableIntState) = state.intValue

internal fun readCurrentToken(state: MutableIntState) = state.intValue

/**
 * The playback session helpers read and write the integer holder passed in the same way
 * setGeneration does, so a caller can give them the generation counter.
 */
internal fun readPlaybackSession(state: MutableIntState) = state.intValue

internal fun setPlaybackSession(state: MutableIntState, value: Int) {
    state.intValue = value
}

internal fun setIsPlaying(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun setIsPaused(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun setIsPreparing(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun setCurrentLine(state: MutableIntState, value: Int) {
    state.intValue = value
}

internal fun setCurrentToken(state: MutableIntState, value: Int) {
    state.intValue = value
}

internal suspend fun loadFavoriteState(
    session: AuthSession?,
    songService: SongService,
    favoriteLoading: MutableState<Boolean>,
    favoriteState: MutableState<SongFavoriteState>,
    detail: SongDetail
) {
    // Without a valid session it returns before setting the loading flag, so no spinner is shown
    // and the state is left as it is.
    val activeSession = session?.takeIf { it.isValid } ?: return
    setFavoriteLoading(favoriteLoading, true)
    try {
        setFavoriteState(
            favoriteState,
            songService.fetchFavoriteState(activeSession, detail.uuid)
        )
    } catch (cancellation: CancellationException) {
        // Cancellation is rethrown so that the Exception catch below does not swallow a coroutine
        // cancellation.
        throw cancellation
    } catch (_: Exception) {
        // On any other failure the state is rewritten with its current value, so the last known
        // favourite state stays in place.
        setFavoriteState(favoriteState, getFavoriteState(favoriteState))
    } finally {
        // The loading flag is cleared in finally, so it also resets when the fetch fails or is
        // cancelled.
        setFavoriteLoading(favoriteLoading, false)
    }
}

internal fun stopPlayback(
    player: SongAudioPlayer,
    generation: MutableIntState,
    playing: MutableState<Boolean>,
    paused: MutableState<Boolean>,
    seeking: MutableState<Boolean>,
    playbackMode: MutableState<SongPlaybackMode>,
    lineIndex: MutableIntState,
    tokenIndex: MutableIntState,
    resetPosition: Boolean
) {
    // The generation is incremented before the player stops, so a loop that wakes during the stop
    // already sees the new value and exits.
    setGeneration(generation, getGeneration(generation) + 1)
    player.stop()
    setPlaying(playing, false)
    setPaused(paused, false)
    setSeeking(seeking, false)
    setPlaybackMode(playbackMode, SongPlaybackMode.None)
    if (resetPosition) {
        // A position of -1 makes tokenAt and lineAt return null through getOrNull, so nothing is
        // highlighted.
        setLineIndex(lineIndex, -1)
        setTokenIndex(tokenIndex, -1)
    }
}

/**
 * Works like stopPlayback with resetPosition false, so the last line and token stay where playback
 * ended.
 */
internal fun finishPlayback(
    player: SongAudioPlayer,
    generation: MutableIntState,
    playing: MutableState<Boolean>,
    paused: MutableState<Boolean>,
    seeking: MutableState<Boolean>,
    playbackMode: MutableState<SongPlaybackMode>
) {
    setGeneration(generation, getGeneration(generation) + 1)
    player.stop()
    setPlaying(playing, false)
    setPaused(paused, false)
    setSeeking(seeking, false)
    setPlaybackMode(playbackMode, SongPlaybackMode.None)
}

internal fun tokenAt(
    detail: MutableState<SongDetail?>,
    lineIndex: Int,
    tokenIndex: Int
): SongLyricToken? = getDetail(detail)?.lyrics?.getOrNull(lineIndex)?.tokens?.getOrNull(tokenIndex)

internal fun lineAt(
    detail: MutableState<SongDetail?>,
    lineIndex: Int
): SongLyricLine? = getDetail(detail)?.lyrics?.getOrNull(lineIndex)

internal fun isLastToken(
    detail: MutableState<SongDetail?>,
    lineIndex: Int,
    tokenIndex: Int
): Boolean {
    // With no detail loaded, every position counts as the last one. If the line is out of range,
    // the fallback of -1 also makes any non-negative token index count as last. For example, a
    // line with 3 tokens has lastIndex 2, so token 2 is last.
    val current = getDetail(detail) ?: return true
    return tokenIndex >= (current.lyrics.getOrNull(lineIndex)?.tokens?.lastIndex ?: -1)
}

internal fun nextPosition(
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
internal fun nextLinePosition(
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

internal fun showVipGuide(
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

internal fun usesSyntheticSpeech(
    detail: MutableState<SongDetail?>,
    settings: MutableState<SongPlaybackSettings>,
    mode: SongPlaybackMode
): Boolean {
    // All three conditions must hold, so Word mode never uses synthetic speech, whatever the
    // settings say, and no loaded detail also gives false.
    return getDetail(detail)?.syntheticSpeechEnabled == true &&
        mode != SongPlaybackMode.Word &&
        getPlaybackSettings(settings).pronunciationMode == SongPronunciationPlaybackMode.Synthetic
}

internal suspend fun waitWhilePaused(
    paused: MutableState<Boolean>,
    generation: MutableIntState,
    expectedGeneration: Int
) {
    // Returns once playback is resumed or the generation changes. stopPlayback does both, so a
    // stop also frees a paused waiter.
    while (isPaused(paused) && expectedGeneration == getGeneration(generation)) {
        delay(80)
    }
}

// Waits up to five seconds in 80 ms steps, holding while paused and giving up once the generation changes.
internal suspend fun waitTokenPause(
    generation: MutableIntState,
    paused: MutableState<Boolean>,
    seconds: Float,
    expectedGeneration: Int
) {
    // The duration is clamped to between 0 and 5 seconds, so a negative value means no wait. For
    // example, 0.3 seconds gives 300 ms, waited in steps of 80, 80, 80 and 60.
    val totalMillis = (seconds.coerceIn(0f, 5f) * 1_000f).toLong()
    var elapsed = 0L
    while (elapsed < totalMillis && expectedGeneration == getGeneration(generation)) {
        // Time spent paused is not added to elapsed, so a pause stretches the wait instead of
        // using it up.
        waitWhilePaused(paused, generation, expectedGeneration)
        // The generation is checked again after a pause, because a stop during the pause should
        // end the wait at once rather than after one more delay step.
        if (expectedGeneration != getGeneration(generation)) return
        val step = minOf(80L, totalMillis - elapsed)
        delay(step)
        elapsed += step
    }
}

internal fun setPlaybackPaused(
    player: SongAudioPlayer,
    playbackMode: MutableState<SongPlaybackMode>,
    isPaused: MutableState<Boolean>,
    isPlaying: MutableState<Boolean>,
    isPreparing: MutableState<Boolean>,
    paused: Boolean
) {
    // Nothing happens when no playback is active or the paused flag already matches the request,
    // so the player is never paused or resumed twice in a row.
    if (getPlaybackMode(playbackMode) == SongPlaybackMode.None || isPaused.value == paused) {
        return
    }
    setPaused(isPaused, paused)
    setPlaying(isPlaying, !paused)
    // The holder passed as isPreparing is cleared on both pause and resume.
    setSeeking(isPreparing, false)
    if (paused) player.pause() else player.resume()
}
