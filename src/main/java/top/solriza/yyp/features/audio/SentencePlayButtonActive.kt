/*
 * Wraps sentencePlayButtonActive as an (Int) -> Boolean predicate holding the audio controller and
 * both paragraph index holders; loopParagraphIndexDelegate is passed as activeIndexState and
 * activeParagraphIndexDelegate as pendingIndexState.
 */
package top.solriza.yyp.features.audio

import androidx.compose.runtime.MutableIntState

internal class SentencePlayButtonActive(
    private val playback: AudioContentPlaybackController,
    private val loopParagraphIndexDelegate: MutableIntState,
    private val activeParagraphIndexDelegate: MutableIntState
) : (Int) -> Boolean {
    override operator fun invoke(index: Int): Boolean = sentencePlayButtonActive(
        audioController = playback,
        activeIndexState = loopParagraphIndexDelegate,
        pendingIndexState = activeParagraphIndexDelegate,
        index = index
    )
}
