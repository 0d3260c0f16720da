/*
 * Captures the player, the job, waiter and current-key holders, the batch flag and the selection
 * state, and on each call hands all six to toggleVocabularySelectionMode.
 */
package top.solriza.yyp.features.crat

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer

internal class ToggleVocabularySelectionModeAction(
    private val audioPlayer: RemoteSpeechAudioPlayer,
    private val playbackJobState: MutableState<Job?>,
    private val playbackWaiterState: MutableState<CompletableDeferred<Boolean>?>,
    private val currentKeyState: MutableState<String?>,
    private val isBatchPlayingState: MutableState<Boolean>,
    private val vocabularySelectionState: MutableState<CratVocabularySelectionState>
) : () -> Unit {
    /**
     * Holders are passed, not values, so the callee reads and can replace values current at call
     * time.
     */
    override fun invoke() {
        toggleVocabularySelectionMode(
            audioPlayer = audioPlayer,
            playbackJobState = playbackJobState,
            playbackWaiterState = playbackWaiterState,
            currentKeyState = currentKeyState,
            isBatchPlayingState = isBatchPlayingState,
            vocabularySelectionState = vocabularySelectionState
        )
    }
}
