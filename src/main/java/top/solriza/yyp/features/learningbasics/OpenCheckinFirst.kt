/*
 * Bundles the check-in callback, the audio player and the shared playback state holders into a
 * no-argument function that can serve as a single click handler.
 */
package top.solriza.yyp.features.learningbasics

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer

internal class OpenCheckinFirst(
    private val onOpenCheckin: () -> Unit,
    private val audioPlayer: RemoteSpeechAudioPlayer,
    private val playbackJob: MutableState<Job?>,
    private val playbackWaiter: MutableState<CompletableDeferred<Boolean>?>,
    private val playbackMode: MutableState<JyutpingBasicsPlaybackMode>,
    private val currentItemId: MutableState<String>,
) : () -> Unit {
    /**
     * Forwards all six values unchanged to openCheckin. The MutableState holders are passed by
     * reference, so any writes made there reach every other reader.
     */
    override fun invoke() = openCheckin(
        action = onOpenCheckin,
        player = audioPlayer,
        playbackJob = playbackJob,
        playbackWaiter = playbackWaiter,
        playbackMode = playbackMode,
        currentItemId = currentItemId,
    )
}
