/*
 * Bundles everything batch playback needs into one no-argument action: the entry list, a sort
 * string, the scope, the player, the access policy, the voice folder, and mutable states for job,
 * waiter, current key, error, start index, settings, batch flag, VIP prompt and current index.
 * Invoking it forwards each value by name to toggleBatchPlayback and adds no logic of its own.
 */
package top.solriza.yyp.features.crat

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer

internal class ToggleBatchPlaybackAction(
    private val entries: List<CratCharEntry>,
    private val normalizedSort: String,
    private val coroutineScope: CoroutineScope,
    private val isBatchPlayingState: MutableState<Boolean>,
    private val audioPlayer: RemoteSpeechAudioPlayer,
    private val playbackJobState: MutableState<Job?>,
    private val playbackWaiterState: MutableState<CompletableDeferred<Boolean>?>,
    private val currentKeyState: MutableState<String?>,
    private val playbackErrorState: MutableState<String?>,
    private val playbackStartIndexState: MutableState<Int>,
    private val settingsState: MutableState<CratPlaybackSettings>,
    private val access: CratAccessPolicy,
    private val showVipPromptState: MutableState<Boolean>,
    private val currentIndexState: MutableState<Int>,
    private val voiceFolder: String
) : () -> Unit {
    /**
     * MutableState holders are captured rather than their values, so one instance stays valid
     * while those values change; a different entries, normalizedSort, access or voiceFolder needs
     * a new instance.
     */
    override fun invoke() {
        toggleBatchPlayback(
            entries = entries,
            normalizedSort = normalizedSort,
            coroutineScope = coroutineScope,
            isBatchPlayingState = isBatchPlayingState,
            audioPlayer = audioPlayer,
            playbackJobState = playbackJobState,
            playbackWaiterState = playbackWaiterState,
            currentKeyState = currentKeyState,
            playbackErrorState = playbackErrorState,
            playbackStartIndexState = playbackStartIndexState,
            settingsState = settingsState,
            access = access,
            showVipPromptState = showVipPromptState,
            currentIndexState = currentIndexState,
            voiceFolder = voiceFolder
        )
    }
}
