/*
 * Packages toggleVocabularySelectionMode as a no-argument callback. Each call passes the session
 * copy captured at construction, the audio player, and the playback and selection holders.
 */
package top.solriza.yyp.features.crat

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer

internal class ToggleVocabularySelectionAction(
    private val testSession: CratTestSessionState,
    private val audioPlayer: RemoteSpeechAudioPlayer,
    private val playbackJobState: MutableState<Job?>,
    private val playbackWaiterState: MutableState<CompletableDeferred<Boolean>?>,
    private val playingEntryIdState: MutableState<String>,
    private val vocabularySelectionState: MutableState<CratVocabularySelectionState>,
) : () -> Unit {
    override fun invoke() {
        // The arguments are positional and must match the parameter order. The session is a fixed
        // copy, so a later session change is not seen until a new action is built.
        toggleVocabularySelectionMode(
            testSession,
            audioPlayer,
            playbackJobState,
            playbackWaiterState,
            playingEntryIdState,
            vocabularySelectionState,
        )
    }

}
