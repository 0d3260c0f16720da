/*
 * Adapts playPronunciation into a four-argument callback that takes a word item, one of its
 * pronunciations and two indexes. All other playback state comes from fields fixed at
 * construction. The MutableState fields refer to state owned elsewhere, so the current key, job,
 * waiter, lexeme id, error and indexes that playPronunciation updates are seen by that owner.
 */
package top.solriza.yyp.features.crat

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer

internal class PronunciationPlaybackRequest(
    private val coroutineScope: CoroutineScope,
    private val currentKey: MutableState<String>,
    private val isBatchPlaying: MutableState<Boolean>,
    private val audioPlayer: RemoteSpeechAudioPlayer,
    private val playbackJob: MutableState<Job?>,
    private val playbackWaiter: MutableState<CompletableDeferred<Boolean>?>,
    private val playingLexemeId: MutableState<Int?>,
    private val playbackError: MutableState<String?>,
    private val playbackStartIndex: MutableState<Int?>,
    private val currentIndex: MutableState<Int?>,
    private val access: CratAccessPolicy,
    private val ttsEnabled: Boolean,
    private val settings: MutableState<CratPlaybackSettings>,
    private val voiceFolder: String
) : (CratWordItem, CratPronunciation, Int, Int) -> Unit {
    /**
     * The arguments are named, so their order here does not need to match playPronunciation. Only
     * the item, the pronunciation, entryIndex and pronunciationIndex change between calls. Every
     * other value stays the same for the life of this object.
     */
    override fun invoke(
        item: CratWordItem,
        pron: CratPronunciation,
        entryIndex: Int,
        pronunciationIndex: Int
    ) = playPronunciation(
        coroutineScope = coroutineScope,
        currentKey = currentKey,
        isBatchPlaying = isBatchPlaying,
        audioPlayer = audioPlayer,
        playbackJob = playbackJob,
        playbackWaiter = playbackWaiter,
        playingLexemeId = playingLexemeId,
        playbackError = playbackError,
        playbackStartIndex = playbackStartIndex,
        currentIndex = currentIndex,
        access = access,
        ttsEnabled = ttsEnabled,
        settings = settings,
        voiceFolder = voiceFolder,
        item = item,
        pron = pron,
        entryIndex = entryIndex,
        pronunciationIndex = pronunciationIndex
    )
}
