/*
 * Bundles the state of the batch-playback screen into a no-argument action that calls
 * toggleBatchPlayback with all of it on every invoke. The MutableState fields are shared
 * references, so when the function changes the playing flag, job, waiter, current key, lexeme id,
 * error or indexes, whoever owns those states sees the change.
 */
package top.solriza.yyp.features.crat

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer

internal class BatchPlaybackToggleAction(
    private val items: List<CratWordItem>,
    private val coroutineScope: CoroutineScope,
    private val isBatchPlaying: MutableState<Boolean>,
    private val audioPlayer: RemoteSpeechAudioPlayer,
    private val playbackJob: MutableState<Job?>,
    private val playbackWaiter: MutableState<CompletableDeferred<Boolean>?>,
    private val currentKey: MutableState<String>,
    private val playingLexemeId: MutableState<Int>,
    private val playbackError: MutableState<String>,
    private val playbackStartIndex: MutableState<Int>,
    private val settings: MutableState<CratPlaybackSettings>,
    private val access: CratAccessPolicy,
    private val showVipPrompt: MutableState<Boolean>,
    private val currentIndex: MutableState<Int>,
    private val ttsEnabled: Boolean,
    private val voiceFolder: String
) : () -> Unit {
    /**
     * The arguments are passed by position, so this list must keep toggleBatchPlayback's parameter
     * order. Many of them have the same MutableState type, so swapping two would still compile but
     * wire the wrong state.
     */
    override fun invoke() =
        toggleBatchPlayback(
            items,
            coroutineScope,
            isBatchPlaying,
            audioPlayer,
            playbackJob,
            playbackWaiter,
            currentKey,
            playingLexemeId,
            playbackError,
            playbackStartIndex,
            settings,
            access,
            showVipPrompt,
            currentIndex,
            ttsEnabled,
            voiceFolder
        )
}
