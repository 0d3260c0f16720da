/*
 * Packages the continue-to-notebook step as a no-argument callback that forwards the captured
 * entries, navigation callback, selection holder, audio player and playback holders on every
 * invocation.
 */
package top.solriza.yyp.features.crat

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer

internal class ContinueToVocabularyNotebookAction2(
    private val entries: List<CratTestEntry>,
    private val onOpenProductPath: (String) -> Unit,
    private val vocabularySelectionState: MutableState<CratVocabularySelectionState>,
    private val audioPlayer: RemoteSpeechAudioPlayer,
    private val playbackJobState: MutableState<Job?>,
    private val playbackWaiterState: MutableState<CompletableDeferred<Boolean>?>,
    private val playingEntryIdState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // These arguments are positional, so their order must match continueToVocabularyNotebook's
        // parameter order exactly.
        continueToVocabularyNotebook(
            entries,
            onOpenProductPath,
            vocabularySelectionState,
            audioPlayer,
            playbackJobState,
            playbackWaiterState,
            playingEntryIdState,
        )
    }

}
