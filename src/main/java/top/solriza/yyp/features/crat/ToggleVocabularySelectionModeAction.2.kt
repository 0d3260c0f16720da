/*
 * Binds the selection holder together with the player and the playback job, waiter, key, lexeme id
 * and batch flag. Toggling selection mode through toggleVocabularySelectionMode can therefore
 * reach the playback state as well. Every holder is shared with the caller.
 */
package top.solriza.yyp.features.crat

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer

internal class ToggleVocabularySelectionModeWordAction(
    private val audioPlayer: RemoteSpeechAudioPlayer,
    private val playbackJob: MutableState<Job?>,
    private val playbackWaiter: MutableState<CompletableDeferred<Boolean>?>,
    private val currentKey: MutableState<String>,
    private val playingLexemeId: MutableState<Int>,
    private val isBatchPlaying: MutableState<Boolean>,
    private val vocabularySelection: MutableState<CratVocabularySelectionState>
) : () -> Unit {
    override fun invoke() {
        // Named arguments keep each same-typed holder bound to its own parameter.
        toggleVocabularySelectionMode(
            audioPlayer = audioPlayer,
            playbackJob = playbackJob,
            playbackWaiter = playbackWaiter,
            currentKey = currentKey,
            playingLexemeId = playingLexemeId,
            isBatchPlaying = isBatchPlaying,
            vocabularySelection = vocabularySelection
        )
    }
}
