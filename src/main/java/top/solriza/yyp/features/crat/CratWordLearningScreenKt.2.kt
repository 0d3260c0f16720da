/*
 * Toggles playback of one word pronunciation on the learning screen. All screen state comes in as
 * MutableState holders, so the function keeps nothing of its own. A tap builds a key from the item
 * and pronunciation index. If that key is already playing, or a batch is running, the tap becomes
 * a stop. Otherwise it stops other sounds, records the selection and launches a coroutine that
 * plays the media and then calls finishPlayback.
 */
package top.solriza.yyp.features.crat

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer

// Stops playback when this pronunciation is already the current one or a batch is playing;
// otherwise starts playing it and clears the playback state when it ends.
fun playPronunciation(
    scope: CoroutineScope,
    currentKeyState: MutableState<String>,
    isBatchPlayingState: MutableState<Boolean>,
    player: RemoteSpeechAudioPlayer,
    playbackJobState: MutableState<Job?>,
    playbackWaiterState: MutableState<CompletableDeferred<Boolean>?>,
    playingLexemeIdState: MutableState<Int>,
    errorMessageState: MutableState<String>,
    selectedWordIndexState: MutableState<Int>,
    selectedLexemeIndexState: MutableState<Int>,
    policy: CratAccessPolicy,
    ttsEnabled: Boolean,
    settingsState: MutableState<CratPlaybackSettings>,
    voiceFolder: String,
    item: CratWordItem,
    pronunciation: CratPronunciation,
    lexemeIndex: Int,
    pronIndex: Int,
) {
    val key = pronunciationKey(item, pronIndex)
    if (currentKeyState.value == key || isBatchPlayingState.value) {
        stopPlayback(
            player = player,
            playbackJob = playbackJobState,
            playbackWaiter = playbackWaiterState,
            currentKey = currentKeyState,
            playingLexemeId = playingLexemeIdState,
            isBatchPlaying = isBatchPlayingState,
        )
        // Returning right after stopping means a tap during a batch never starts a new sound; the
        // user has to tap again.
        return
    }
    // This check comes after the toggle test, so the current pronunciation can still be stopped,
    // and a failed check leaves whatever is playing untouched.
    if (canPlay(pronunciation).not()) {
        errorMessageState.value = AppStrings.get(R.string.learning_crat_word_learning_screen_68baca31)
        return
    }
    // Only one playback job and one waiter should be live at a time.
    stopPlayback(
        player = player,
        playbackJob = playbackJobState,
        playbackWaiter = playbackWaiterState,
        currentKey = currentKeyState,
        playingLexemeId = playingLexemeIdState,
        isBatchPlaying = isBatchPlayingState,
    )
    errorMessageState.value = ""
    // Both selection indices take lexemeIndex; pronIndex is used only for the key.
    selectedWordIndexState.value = lexemeIndex
    selectedLexemeIndexState.value = lexemeIndex
    // The state is set before the launch, so a quick second tap already sees this key and stops
    // playback.
    currentKeyState.value = key
    playingLexemeIdState.value = item.id
    playbackJobState.value =
        scope.launch {
            playPronunciationMedia(
                accessPolicy = policy,
                isOnline = ttsEnabled,
                playbackSettingsState = settingsState,
                player = player,
                waiterState = playbackWaiterState,
                serviceUrl = voiceFolder,
                pronunciation = pronunciation,
            )
            // If the job is cancelled while suspended in the media call, this line is not reached,
            // and the reset is left to stopPlayback.
            finishPlayback(
                player = player,
                playbackJob = playbackJobState,
                playbackWaiter = playbackWaiterState,
                currentKey = currentKeyState,
                playingLexemeId = playingLexemeIdState,
                isBatchPlaying = isBatchPlayingState,
            )
        }
}
