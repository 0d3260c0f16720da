/*
 * Wraps playWord as an (AudioSubtitleWord) -> Unit object that carries both playback controllers,
 * the paragraph-loop index, the loop-wait flag and the subtitle preferences, and passes the tapped
 * word along unchanged.
 */
package top.solriza.yyp.features.audio

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController

internal class PlayWordAction(
    private val playback: AudioContentPlaybackController,
    private val wordPlayback: MediaSubtitleWordPlaybackController,
    private val loopParagraphIndexDelegate: MutableIntState,
    private val waitingForLoopDelegate: MutableState<Boolean>,
    private val preferencesDelegate: MutableState<AudioSubtitlePreferences>
) : (AudioSubtitleWord) -> Unit {
    /**
     * Here loopParagraphIndexDelegate feeds activeIndexState and waitingForLoopDelegate feeds
     * boundaryPausedState.
     */
    override operator fun invoke(word: AudioSubtitleWord) = playWord(
        audioController = playback,
        wordController = wordPlayback,
        activeIndexState = loopParagraphIndexDelegate,
        boundaryPausedState = waitingForLoopDelegate,
        preferencesState = preferencesDelegate,
        word = word
    )
}
