/*
 * Packages the continue-to-notebook step as a no-argument callback. Each invocation forwards the
 * captured entries, navigation callback, selection holder, audio player and the three playback
 * state holders to continueToVocabularyNotebook. The class keeps no state of its own, so every
 * call reuses the same holders.
 */
package top.solriza.yyp.features.crat

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer

internal class ContinueToVocabularyNotebookAction(
    private val entries: List<CratTestEntry>,
    private val onOpenProductPath: (String) -> Unit,
    private val vocabularySelectionState: MutableState<CratVocabularySelectionState>,
    private val audioPlayer: RemoteSpeechAudioPlayer,
    private val playbackJobState: MutableState<Job?>,
    private val playbackWaiterState: MutableState<CompletableDeferred<Boolean>?>,
    private val playingEntryIdState: MutableState<String?>,
) : () -> Unit {
    /**
     * Named arguments keep this forwarding correct even if continueToVocabularyNotebook reorders
     * its parameters.
     */
    override fun invoke() {
        continueToVocabularyNotebook(
            entries = entries,
            onOpenProductPath = onOpenProductPath,
            vocabularySelectionState = vocabularySelectionState,
            audioPlayer = audioPlayer,
            playbackJobState = playbackJobState,
            playbackWaiterState = playbackWaiterState,
            playingEntryIdState = playingEntryIdState,
        )
    }

}
