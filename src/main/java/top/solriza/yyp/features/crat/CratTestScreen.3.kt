/*
 * Drives the CRAT test screen's timer, word audio and vocabulary picking through MutableState
 * holders owned by the caller, so every helper reads and writes the same shared state. Most entry
 * points first cancel the timer job and stop playback, then change the view model, so no coroutine
 * or audio from a previous phase keeps running. The timer coroutine polls the view model once a
 * second while the phase is Timing. Playback runs one coroutine that plays pronunciation tokens in
 * turn, waiting on a CompletableDeferred kept in playbackWaiter for each token to finish.
 */
package top.solriza.yyp.features.crat

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.config.AppConfig
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer
import top.solriza.yyp.core.routing.AppRoutes

// Helpers of the CRAT test screen: the test timer, pronunciation playback,
// vocabulary selection and sample reloading, working on the screen's state holders.

internal fun clearTimer(timerJob: MutableState<Job?>) {
    // Clearing the holder after cancelling means a later start never treats a dead job as the live
    // timer; with no timer the call only writes null.
    timerJob.value?.cancel()
    timerJob.value = null
}

internal fun stopPlayback(
    player: RemoteSpeechAudioPlayer,
    playbackJob: MutableState<Job?>,
    playbackWaiter: MutableState<CompletableDeferred<Boolean>?>,
    playingEntryId: MutableState<String>
) {
    playbackJob.value?.cancel()
    playbackJob.value = null
    // Cancelling the waiter makes a pending await in the playback coroutine throw, so the token
    // loop ends even if the job cancel has not reached it yet.
    playbackWaiter.value?.cancel()
    playbackWaiter.value = null
    // An empty id means nothing is playing; togglePlayback compares this value with entry ids.
    playingEntryId.value = ""
    player.stop()
}

internal fun resetTestState(
    testViewModel: CratTestViewModel,
    timerJob: MutableState<Job?>,
    player: RemoteSpeechAudioPlayer,
    playbackJob: MutableState<Job?>,
    playbackWaiter: MutableState<CompletableDeferred<Boolean>?>,
    playingEntryId: MutableState<String>,
    vocabularySelectionState: MutableState<CratVocabularySelectionState>
) {
    // The timer and audio are stopped before the view model resets, and any open vocabulary
    // selection is dropped last.
    clearTimer(timerJob)
    stopPlayback(player, playbackJob, playbackWaiter, playingEntryId)
    testViewModel.resetTestSession()
    vocabularySelectionState.value = vocabularySelectionState.value.cancel()
}

internal fun reloadSample(
    scope: CoroutineScope,
    testViewModel: CratTestViewModel,
    session: AuthSession?,
    mode: CratSampleMode,
    service: CratService
) {
    // Runs reload inside the caller's scope so this function returns at once; the outcome shows up
    // through the view model.
    scope.launch {
        testViewModel.reload(session, mode, service)
    }
}

internal fun startTimer(
    testViewModel: CratTestViewModel,
    scope: CoroutineScope,
    timerJob: MutableState<Job?>,
    player: RemoteSpeechAudioPlayer,
    playbackJob: MutableState<Job?>,
    playbackWaiter: MutableState<CompletableDeferred<Boolean>?>,
    playingEntryId: MutableState<String>,
    vocabularySelectionState: MutableState<CratVocabularySelectionState>,
    notice: MutableState<String>
) {
    clearTimer(timerJob)
    stopPlayback(player, playbackJob, playbackWaiter, playingEntryId)
    vocabularySelectionState.value = vocabularySelectionState.value.cancel()
    testViewModel.startTest()
    // The job is kept so clearTimer, finishTest or a restart can cancel it.
    timerJob.value = scope.launch {
        // The loop also ends once the phase leaves Timing, for example after finishTest.
        while (testViewModel.testSession.phase == CratTestPhase.Timing) {
            delay(1_000)
            // A true result from tickTest is handled as time running out: the notice is set and
            // the holder is cleared from inside the job, which is about to end.
            if (testViewModel.tickTest()) {
                notice.value = AppStrings.get(R.string.learning_crat_test_screen_47df5915)
                timerJob.value = null
                break
            }
        }
    }
}

internal fun finishTest(
    testViewModel: CratTestViewModel,
    timerJob: MutableState<Job?>,
    player: RemoteSpeechAudioPlayer,
    playbackJob: MutableState<Job?>,
    playbackWaiter: MutableState<CompletableDeferred<Boolean>?>,
    playingEntryId: MutableState<String>
) {
    clearTimer(timerJob)
    stopPlayback(player, playbackJob, playbackWaiter, playingEntryId)
    testViewModel.finishTest()
}

internal fun toggleVocabularySelectionMode(
    session: CratTestSessionState,
    player: RemoteSpeechAudioPlayer,
    playbackJob: MutableState<Job?>,
    playbackWaiter: MutableState<CompletableDeferred<Boolean>?>,
    playingEntryId: MutableState<String>,
    vocabularySelectionState: MutableState<CratVocabularySelectionState>
) {
    // Selection cannot be switched on or off while the test timer runs.
    if (session.phase == CratTestPhase.Timing) {
        return
    }
    stopPlayback(player, playbackJob, playbackWaiter, playingEntryId)
    vocabularySelectionState.value = if (vocabularySelectionState.value.isActive) {
        vocabularySelectionState.value.cancel()
    } else {
        vocabularySelectionState.value.begin()
    }
}

internal fun toggleVocabularyEntry(
    mode: CratSampleMode,
    notice: MutableState<String>,
    vocabularySelectionState: MutableState<CratVocabularySelectionState>,
    entry: CratTestEntry
) {
    // Entries with no candidate cannot be selected; the notice names the char or word label
    // according to mode.
    if (entry.vocabularySelectionCandidate == null) {
        notice.value = AppStrings.get(
            R.string.learning_crat_test_screen_1e203963,
            AppStrings.get(
                if (mode == CratSampleMode.Char) {
                    R.string.learning_crat_char_learning_screen_582c5006
                } else {
                    R.string.learning_crat_home_screen_df99cc79
                }
            )
        )
        return
    }
    // The new state is stored even when the limit is hit, and only then is the limit notice shown.
    val toggle = vocabularySelectionState.value.toggle(entry.id)
    vocabularySelectionState.value = toggle.state
    if (toggle.result == CratVocabularySelectionToggleResult.LimitReached) {
        notice.value = AppStrings.get(
            R.string.learning_crat_test_screen_39abd9de,
            AppStrings.get(
                if (mode == CratSampleMode.Char) {
                    R.string.learning_crat_char_learning_screen_582c5006
                } else {
                    R.string.learning_crat_home_screen_df99cc79
                }
            )
        )
    }
}

internal fun continueToVocabularyNotebook(
    list: List<CratTestEntry>,
    onRoute: (String) -> Unit,
    vocabularySelectionState: MutableState<CratVocabularySelectionState>,
    player: RemoteSpeechAudioPlayer,
    playbackJob: MutableState<Job?>,
    playbackWaiter: MutableState<CompletableDeferred<Boolean>?>,
    playingEntryId: MutableState<String>
) {
    val selection = vocabularySelectionState.value
    val candidates = list.mapNotNull { it.vocabularySelectionCandidate }
    // A null prefill returns early, so playback keeps running and no route is opened.
    val prefill = selection.prefill(candidates) ?: return
    stopPlayback(player, playbackJob, playbackWaiter, playingEntryId)
    onRoute(AppRoutes.vocabularyAddRoute(prefill.words, prefill.pinyin).productPath)
}

internal fun canPlay(
    session: CratTestSessionState,
    vocabularySelectionState: MutableState<CratVocabularySelectionState>,
    entry: CratTestEntry
): Boolean {
    // All four checks must pass; a null pronunciation gives null == true, which is false.
    return session.phase == CratTestPhase.Review &&
        session.reviewShowsPinyin &&
        !vocabularySelectionState.value.isActive &&
        entry.pronunciation?.playableTokens?.isNotEmpty() == true
}

internal fun togglePlayback(
    scope: CoroutineScope,
    session: CratTestSessionState,
    vocabularySelectionState: MutableState<CratVocabularySelectionState>,
    playingEntryId: MutableState<String>,
    player: RemoteSpeechAudioPlayer,
    playbackJob: MutableState<Job?>,
    playbackWaiter: MutableState<CompletableDeferred<Boolean>?>,
    voiceFolder: String,
    entry: CratTestEntry
) {
    if (!canPlay(session, vocabularySelectionState, entry)) {
        return
    }
    // Tapping the entry that is already playing acts as stop.
    if (playingEntryId.value == entry.id) {
        stopPlayback(player, playbackJob, playbackWaiter, playingEntryId)
        return
    }
    val tokens = entry.pronunciation?.playableTokens ?: emptyList()
    // Any other entry's audio is stopped before this entry becomes the playing one.
    stopPlayback(player, playbackJob, playbackWaiter, playingEntryId)
    playingEntryId.value = entry.id
    playbackJob.value = scope.launch {
        // Plays the tokens in order and stops at the first one that fails or times out.
        for (token in tokens) {
            val completionWaiter = CompletableDeferred<Boolean>()
            playbackWaiter.value = completionWaiter
            val playbackStarted = player.play(AppConfig.wordAudioUrl(token, voiceFolder))
            // A failed start completes the waiter with false, so the loop breaks at once instead
            // of waiting the full timeout.
            if (!playbackStarted && !completionWaiter.isCompleted) {
                completionWaiter.complete(false)
            }
            // Each token gets at most 20 seconds; a timeout yields null, which stops the loop just
            // as false does. With three tokens, a timeout on the second means the third never
            // plays.
            val completed = withTimeoutOrNull(20_000L) {
                completionWaiter.await()
            }
            if (completed != true) {
                break
            }
        }
        // Reached after the last token or a break; a cancelled job skips this, but stopPlayback
        // has already reset the same holders.
        playbackJob.value = null
        playbackWaiter.value = null
        playingEntryId.value = ""
        player.stop()
    }
}
