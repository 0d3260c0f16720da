/*
 * Packages the fixed playback context (scope, shared state holders, player, access policy and
 * voice settings) into a four-argument callback. Each call passes its word, pronunciation, index
 * and count through to playPronunciation. Every holder is shared with the code that built this
 * object, so that code sees any write the delegate makes.
 */
package top.solriza.yyp.features.crat

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer

internal class PlayPronunciationAction(
    private val coroutineScope: CoroutineScope,
    private val currentKey: MutableState<String>,
    private val isBatchPlaying: MutableState<Boolean>,
    private val audioPlayer: RemoteSpeechAudioPlayer,
    private val playbackJob: MutableState<Job?>,
    private val playbackWaiter: MutableState<CompletableDeferred<Boolean>?>,
    private val playingLexemeId: MutableState<Int>,
    private val playbackError: MutableState<String>,
    private val playbackStartIndex: MutableState<Int>,
    private val currentIndex: MutableState<Int>,
    private val access: CratAccessPolicy,
    private val ttsEnabled: Boolean,
    private val settings: MutableState<CratPlaybackSettings>,
    private val voiceFolder: String
) : (CratWordItem, CratPronunciation, Int, Int) -> Unit {
    override fun invoke(
        item: CratWordItem,
        pronunciation: CratPronunciation,
        index: Int,
        count: Int
    ) {
        // Arguments go by position, so this list must follow playPronunciation's parameter order
        // exactly. Swapping two same-typed holders, such as playingLexemeId and currentIndex,
        // would still compile.
        playPronunciation(
            coroutineScope,
            currentKey,
            isBatchPlaying,
            audioPlayer,
            playbackJob,
            playbackWaiter,
            playingLexemeId,
            playbackError,
            playbackStartIndex,
            currentIndex,
            access,
            ttsEnabled,
            settings,
            voiceFolder,
            item,
            pronunciation,
            index,
            count
        )
    }
}
