/*
 * Sends a tap on one entry down one of two paths, chosen by whether vocabulary selection mode is
 * on. With selection active, the entry goes to toggleVocabularyEntry with the selection and notice
 * states. Otherwise playEntry gets the entry, its index, the scope, the player, the voice folder
 * and every shared playback state. Only state holders are captured, so a single instance follows
 * later mode changes.
 */
package top.solriza.yyp.features.crat

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer

internal class EntryTapAction(
    private val entry: CratCharEntry,
    private val index: Int,
    private val vocabularySelectionState: MutableState<CratVocabularySelectionState>,
    private val selectionNoticeState: MutableState<String?>,
    private val coroutineScope: CoroutineScope,
    private val playbackErrorState: MutableState<String?>,
    private val currentKeyState: MutableState<String?>,
    private val isBatchPlayingState: MutableState<Boolean>,
    private val audioPlayer: RemoteSpeechAudioPlayer,
    private val playbackJobState: MutableState<Job?>,
    private val playbackWaiterState: MutableState<CompletableDeferred<Boolean>?>,
    private val playbackStartIndexState: MutableState<Int>,
    private val currentIndexState: MutableState<Int>,
    private val voiceFolder: String
) : () -> Unit {
    override fun invoke() {
        // The flag is read on every call, not at construction, so while selection is active a tap
        // never reaches playback.
        if (vocabularySelectionState.value.isActive) {
            toggleVocabularyEntry(
                selectionNoticeState = selectionNoticeState,
                vocabularySelectionState = vocabularySelectionState,
                entry = entry
            )
        } else {
            // index is the position given at construction and is passed on as is, with no bounds
            // check here.
            playEntry(
                coroutineScope = coroutineScope,
                playbackErrorState = playbackErrorState,
                currentKeyState = currentKeyState,
                isBatchPlayingState = isBatchPlayingState,
                audioPlayer = audioPlayer,
                playbackJobState = playbackJobState,
                playbackWaiterState = playbackWaiterState,
                playbackStartIndexState = playbackStartIndexState,
                currentIndexState = currentIndexState,
                voiceFolder = voiceFolder,
                entry = entry,
                index = index
            )
        }
    }
}
