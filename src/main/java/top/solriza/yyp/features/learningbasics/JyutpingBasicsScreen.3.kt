/*
 * Plays lesson audio for a single item, keeping every piece of playback status in Compose state
 * cells so the screen can read it. startSinglePlayback stops any earlier playback, records the
 * mode and item, and launches a coroutine that runs playRepeated and then finishPlayback. Each
 * pass of playRepeated goes through playOnce, which stores a fresh deferred in the waiter state
 * and suspends until that deferred completes or 20 seconds pass. stopPlayback and finishPlayback
 * both stop the player and reset the waiter, mode and item id. Only stopPlayback also cancels the
 * running job.
 */
package top.solriza.yyp.features.learningbasics

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.media.AppMediaPlaybackSource
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer

private fun readCurrentIndex(state: MutableState<Int>): Int = state.value

private fun writeCurrentIndex(
    state: MutableState<Int>,
    value: Int,
) {
    state.value = value
}

private fun readPlayTimes(state: MutableState<Int>): Int = state.value

private fun writePlayTimes(
    state: MutableState<Int>,
    value: Int,
) {
    state.value = value
}

private fun writeFlag(
    state: MutableState<Boolean>,
    value: Boolean,
) {
    state.value = value
}

private fun readFlag(state: MutableState<Boolean>): Boolean = state.value

private fun readPlaybackMode(state: MutableState<JyutpingBasicsPlaybackMode>): JyutpingBasicsPlaybackMode = state.value

private fun readCurrentItemId(state: MutableState<String>): String = state.value

private fun readPlaybackError(state: MutableState<String>): String = state.value

private fun readPlaybackJob(state: MutableState<Job?>): Job? = state.value

private fun readPlaybackWaiter(state: MutableState<CompletableDeferred<Boolean>?>): CompletableDeferred<Boolean>? = state.value

private fun clearPlaybackState(
    waiterDeferredState: MutableState<CompletableDeferred<Boolean>?>,
    modeState: MutableState<JyutpingBasicsPlaybackMode>,
    currentItemIdState: MutableState<String>,
) {
    // Cancelling the waiter makes a pending await in playOnce throw a cancellation exception, so
    // it does not sit out the 20-second timeout.
    readPlaybackWaiter(waiterDeferredState)?.cancel()
    writePlaybackWaiter(waiterDeferredState, null)
    writePlaybackMode(modeState, JyutpingBasicsPlaybackMode.None)
    writeCurrentItemId(currentItemIdState, "")
}

internal fun stopPlayback(
    player: RemoteSpeechAudioPlayer,
    playbackJobState: MutableState<Job?>,
    waiterDeferredState: MutableState<CompletableDeferred<Boolean>?>,
    modeState: MutableState<JyutpingBasicsPlaybackMode>,
    currentItemIdState: MutableState<String>,
) {
    // The job is cancelled before the player is stopped, so its loop cannot start another pass on
    // the stopped player.
    readPlaybackJob(playbackJobState)?.cancel()
    writePlaybackJob(playbackJobState, null)
    player.stop()
    clearPlaybackState(waiterDeferredState, modeState, currentItemIdState)
}

private suspend fun playOnce(
    player: RemoteSpeechAudioPlayer,
    waiterDeferredState: MutableState<CompletableDeferred<Boolean>?>,
    rawUrl: String,
    mediaSource: AppMediaPlaybackSource? = null,
): Boolean {
    val deferred = CompletableDeferred<Boolean>()
    // The deferred is published before play is called, so code holding the waiter state can
    // complete it as soon as playback reports an outcome.
    writePlaybackWaiter(waiterDeferredState, deferred)
    val started =
        if (mediaSource == null) {
            player.play(rawUrl)
        } else {
            // A non-null source is reused with only its url replaced by the group's URL for this
            // item.
            player.play(mediaSource.copy(url = rawUrl))
        }
    // If play reports it did not start, resolving the deferred to false lets await return at once.
    // The check keeps any outcome that was already set.
    if (!started && !deferred.isCompleted) {
        deferred.complete(false)
    }
    // A timeout yields null, which becomes false, and the caller treats that as a failed play.
    return withTimeoutOrNull(20_000L) { deferred.await() } ?: false
}

internal suspend fun playRepeated(
    player: RemoteSpeechAudioPlayer,
    waiterDeferredState: MutableState<CompletableDeferred<Boolean>?>,
    currentItemIdState: MutableState<String>,
    playbackErrorState: MutableState<String>,
    group: JyutpingLessonGroup,
    item: JyutpingLessonItem,
    playTimes: () -> Int,
    audioSourceAt: (Int) -> AppMediaPlaybackSource? = { index -> playRepeatedSource(index) },
): Boolean {
    var index = 0
    // The play count is read again on every pass so a change made during playback takes effect.
    while (index < JyutpingPlayTimes.normalize(playTimes())) {
        writeCurrentItemId(currentItemIdState, item.id)
        val audioUrl = group.audioUrl(item)
        // The first failed pass sets the error text and skips every remaining repetition.
        if (!playOnce(player, waiterDeferredState, audioUrl, audioSourceAt(index))) {
            writePlaybackError(playbackErrorState, AppStrings.get(R.string.learning_beginner_lesson_detail_screen_74088529))
            return false
        }
        index++
        if (index < JyutpingPlayTimes.normalize(playTimes())) {
            delay(1_000L)
        }
    }
    return true
}

internal fun finishPlayback(
    player: RemoteSpeechAudioPlayer,
    playbackJobState: MutableState<Job?>,
    waiterDeferredState: MutableState<CompletableDeferred<Boolean>?>,
    modeState: MutableState<JyutpingBasicsPlaybackMode>,
    currentItemIdState: MutableState<String>,
) {
    // This runs at the end of the playback job itself. It clears the stored job without cancelling
    // it, so it does not cancel its own coroutine.
    writePlaybackJob(playbackJobState, null)
    player.stop()
    clearPlaybackState(waiterDeferredState, modeState, currentItemIdState)
}

internal fun startSinglePlayback(
    scope: CoroutineScope,
    player: RemoteSpeechAudioPlayer,
    modeState: MutableState<JyutpingBasicsPlaybackMode>,
    currentItemIdState: MutableState<String>,
    playbackErrorState: MutableState<String>,
    playbackJobState: MutableState<Job?>,
    waiterDeferredState: MutableState<CompletableDeferred<Boolean>?>,
    playTimesState: MutableState<Int>,
    item: JyutpingLessonItem,
    group: JyutpingLessonGroup,
) {
    // Starting the item that is already playing in Single mode acts as a toggle and only stops it.
    if (readPlaybackMode(modeState) == JyutpingBasicsPlaybackMode.Single && readCurrentItemId(currentItemIdState) == item.id) {
        stopPlayback(player, playbackJobState, waiterDeferredState, modeState, currentItemIdState)
        return
    }
    // Any other playback, such as a different item or mode, is stopped before the new one is set
    // up.
    stopPlayback(player, playbackJobState, waiterDeferredState, modeState, currentItemIdState)
    writePlaybackError(playbackErrorState, "")
    writePlaybackMode(modeState, JyutpingBasicsPlaybackMode.Single)
    writeCurrentItemId(currentItemIdState, item.id)
    writePlaybackJob(
        playbackJobState,
        scope.launch {
            // The result of playRepeated is ignored. Success and failure both end in
            // finishPlayback, and a failure leaves its error text in place.
            playRepeated(
                player,
                waiterDeferredState,
                currentItemIdState,
                playbackErrorState,
                group,
                item,
                { readPlayTimes(playTimesState) },
            )
            finishPlayback(player, playbackJobState, waiterDeferredState, modeState, currentItemIdState)
        },
    )
}
