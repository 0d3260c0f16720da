/*
 * Binds the word list, playback holders, access policy and voice settings once, so a button can
 * trigger toggleBatchPlayback with no arguments. Every holder is shared with the caller and sees
 * any writes the delegate makes.
 */
package top.solriza.yyp.features.crat

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer

internal class ToggleBatchPlaybackAction(
    private val items: List<CratWordItem>,
    private val coroutineScope: CoroutineScope,
    private val isBatchPlaying: MutableState<Boolean>,
    private val audioPlayer: RemoteSpeechAudioPlayer,
    private val playbackJob: MutableState<Job?>,
    private val playbackWaiter: MutableState<CompletableDeferred<Boolean>?>,
    private val currentKey: MutableState<String?>,
    private val playingLexemeId: MutableState<Int?>,
    private val playbackError: MutableState<String?>,
    private val playbackStartIndex: MutableState<Int?>,
    private val settings: MutableState<CratPlaybackSettings>,
    private val access: CratAccessPolicy,
    private val showVipPrompt: MutableState<Boolean>,
    private val currentIndex: MutableState<Int>,
    private val ttsEnabled: Boolean,
    private val voiceFolder: String
) : () -> Unit {
    override fun invoke() {
        // Named arguments keep each holder mapped to its own parameter even if toggleBatchPlayback
        // reorders its parameters, unlike the positional call in PlayPronunciationAction.
        toggleBatchPlayback(
            items = items,
            coroutineScope = coroutineScope,
            isBatchPlaying = isBatchPlaying,
            audioPlayer = audioPlayer,
            playbackJob = playbackJob,
            playbackWaiter = playbackWaiter,
            currentKey = currentKey,
            playingLexemeId = playingLexemeId,
            playbackError = playbackError,
            playbackStartIndex = playbackStartIndex,
            settings = settings,
            access = access,
            showVipPrompt = showVipPrompt,
            currentIndex = currentIndex,
            ttsEnabled = ttsEnabled,
            voiceFolder = voiceFolder
        )
    }
}
