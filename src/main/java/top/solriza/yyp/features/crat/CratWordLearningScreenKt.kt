/*
 * Drives word pronunciation audio for the word-learning screen, keeping all playback state in
 * Compose MutableState holders passed in by the caller. playPronunciationMedia picks either a TTS
 * recording or per-token word audio, and each clip goes through playUrl. playUrl parks a
 * CompletableDeferred in the waiter state and suspends until that deferred completes or a timeout
 * passes. stopPlayback and finishPlayback both stop the player and reset the waiter, key, lexeme
 * id and batch flag through clearPlaybackState. Only stopPlayback also cancels the running job.
 */
package top.solriza.yyp.features.crat

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.withTimeoutOrNull
import top.solriza.yyp.core.config.AppConfig
import top.solriza.yyp.core.media.AppMediaPlaybackSource
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer

/**
 * Each accessor only reads or writes value. Several are applied to unrelated states, for example
 * setProgressIndex on playingLexemeId, so go by the receiver rather than the accessor name.
 */
private fun MutableState<Int>.getFirstIndex(): Int = value
private fun MutableState<Int>.setFirstIndex(value: Int) { this.value = value }
private fun getNowPlayingText(state: MutableState<String>): String = state.value
private fun MutableState<Int>.getProgressIndex(): Int = value
private fun MutableState<Int>.setProgressIndex(value: Int) { this.value = value }
private fun MutableState<Int>.getCursorIndex(): Int = value
private fun MutableState<Int>.setCursorIndex(value: Int) { this.value = value }
private fun MutableState<Int>.getRepeatIndex(): Int = value
private fun MutableState<Int>.setRepeatIndex(value: Int) { this.value = value }
private fun MutableState<Boolean>.getPlaying(): Boolean = value
private fun MutableState<Boolean>.setPlaying(value: Boolean) { this.value = value }
private fun MutableState<String>.getSubtitleText(): String = value
private fun MutableState<Boolean>.getAutoPlay(): Boolean = value
private fun MutableState<Boolean>.setAutoPlay(value: Boolean) { this.value = value }
private fun MutableState<Boolean>.getLoopEnabled(): Boolean = value
private fun MutableState<Boolean>.setLoopEnabled(value: Boolean) { this.value = value }
private fun getPlaybackSettings(state: MutableState<CratPlaybackSettings>): CratPlaybackSettings = state.value
private fun getPlaybackJob(state: MutableState<Job?>): Job? = state.value
private fun getPlaybackWaiter(state: MutableState<CompletableDeferred<Boolean>?>): CompletableDeferred<Boolean>? = state.value
private fun getSelectedWords(state: MutableState<Set<String>>): Set<String> = state.value
private fun getVocabularySelection(state: MutableState<CratVocabularySelectionState>): CratVocabularySelectionState = state.value
private fun getHeaderText(state: MutableState<String>): String = state.value

private fun clearPlaybackState(
    playbackWaiter: MutableState<CompletableDeferred<Boolean>?>,
    currentKey: MutableState<String>,
    playingLexemeId: MutableState<Int>,
    isBatchPlaying: MutableState<Boolean>,
) {
    // Cancelling the pending deferred makes any playUrl suspended in await throw
    // CancellationException instead of waiting out its timeout.
    getPlaybackWaiter(playbackWaiter)?.cancel()
    playbackWaiter.value = null
    currentKey.value = ""
    // A lexeme id of 0 marks that nothing is playing.
    playingLexemeId.setProgressIndex(0)
    isBatchPlaying.setPlaying(false)
}

internal fun stopPlayback(
    player: RemoteSpeechAudioPlayer,
    playbackJob: MutableState<Job?>,
    playbackWaiter: MutableState<CompletableDeferred<Boolean>?>,
    currentKey: MutableState<String>,
    playingLexemeId: MutableState<Int>,
    isBatchPlaying: MutableState<Boolean>,
) {
    // The job is cancelled before the player stops, so its coroutine cannot go on to start another
    // clip afterwards.
    getPlaybackJob(playbackJob)?.cancel()
    playbackJob.value = null
    player.stop()
    clearPlaybackState(
        playbackWaiter = playbackWaiter,
        currentKey = currentKey,
        playingLexemeId = playingLexemeId,
        isBatchPlaying = isBatchPlaying,
    )
}

private suspend fun playUrl(
    player: RemoteSpeechAudioPlayer,
    waiterState: MutableState<CompletableDeferred<Boolean>?>,
    url: String,
    timeoutMillis: Long = 20_000L,
    audioSource: AppMediaPlaybackSource? = null,
): Boolean {
    // A fresh deferred replaces the one in waiterState without cancelling it. Only the newest clip
    // can therefore be signalled through the state.
    val deferred = CompletableDeferred<Boolean>()
    waiterState.value = deferred
    val started = if (audioSource == null) {
        player.play(url)
    } else {
        player.play(
            audioSource.copy(
                url = url,
            ),
        )
    }
    // A failed start resolves the wait as false at once instead of blocking for the full timeout.
    // The isCompleted check skips completion if the deferred was already completed during play.
    if (!started && !deferred.isCompleted) {
        deferred.complete(false)
    }
    // A timeout yields null, which becomes false. A clip that never reports back counts as a
    // failure after 20 s by default, or 8 s for TTS.
    return withTimeoutOrNull(timeoutMillis) { deferred.await() } ?: false
}

private suspend fun playTokens(
    serviceUrl: String,
    player: RemoteSpeechAudioPlayer,
    waiterState: MutableState<CompletableDeferred<Boolean>?>,
    tokens: List<String>,
    audioSource: AppMediaPlaybackSource? = null,
): Boolean {
    // Playback stops at the first token that fails or times out. An empty token list returns true
    // without playing anything.
    tokens.forEachIndexed { index, token ->
        val url = AppConfig.wordAudioUrl(token, serviceUrl)
        // Each token gets its own media item. For example, mediaId "w1" becomes "w1-token-0",
        // "w1-token-1", and so on, and the token is appended to the subtitle through
        // appendNowPlayingPart.
        val tokenAudioSource = audioSource?.copy(
            mediaId = "${audioSource.mediaId}-token-$index",
            subtitle = audioSource.subtitle.appendNowPlayingPart(token),
        )
        if (!playUrl(player, waiterState, url, audioSource = tokenAudioSource)) return false
    }
    return true
}

// Tries the TTS recording first when allowed, then falls back to playing each token.
internal suspend fun playPronunciationMedia(
    accessPolicy: CratAccessPolicy,
    isOnline: Boolean,
    playbackSettingsState: MutableState<CratPlaybackSettings>,
    player: RemoteSpeechAudioPlayer,
    waiterState: MutableState<CompletableDeferred<Boolean>?>,
    serviceUrl: String,
    pronunciation: CratPronunciation,
    audioSource: AppMediaPlaybackSource? = null,
): Boolean {
    // TTS is tried only when all four conditions hold. If the TTS clip fails or exceeds 8 s,
    // control falls through to token playback.
    if (getPlaybackSettings(playbackSettingsState).playbackMode == CratPlaybackMode.Tts &&
        accessPolicy.isVip &&
        isOnline &&
        pronunciation.ttsAudioUrl.isNotBlank()
    ) {
        val ttsUrl = normalizedMediaUrl(pronunciation.ttsAudioUrl)
        if (playUrl(player, waiterState, ttsUrl, timeoutMillis = 8_000L, audioSource = audioSource)) return true
    }
    return playTokens(serviceUrl, player, waiterState, pronunciation.playableTokens, audioSource)
}

internal fun finishPlayback(
    player: RemoteSpeechAudioPlayer,
    playbackJob: MutableState<Job?>,
    playbackWaiter: MutableState<CompletableDeferred<Boolean>?>,
    currentKey: MutableState<String>,
    playingLexemeId: MutableState<Int>,
    isBatchPlaying: MutableState<Boolean>,
) {
    // The job reference is dropped but not cancelled, so calling this from inside the playback job
    // does not cancel its own caller.
    playbackJob.value = null
    player.stop()
    clearPlaybackState(
        playbackWaiter = playbackWaiter,
        currentKey = currentKey,
        playingLexemeId = playingLexemeId,
        isBatchPlaying = isBatchPlaying,
    )
}
