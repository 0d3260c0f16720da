package top.solriza.yyp.features.audio

import androidx.compose.runtime.MutableIntState

/**
 * Reads the loop and active paragraph holders on every call, so the result follows state changes
 * without rebuilding this object.
 */
private class SentencePlayButtonActive(
    private val playback: AudioContentPlaybackController,
    private val loopParagraphIndexDelegate: MutableIntState,
    private val activeParagraphIndexDelegate: MutableIntState
) : (Int) -> Boolean {
    override operator fun invoke(index: Int): Boolean = sentencePlayButtonActive(
        playback = playback,
        loopParagraphIndexDelegate = loopParagraphIndexDelegate,
        activeParagraphIndexDelegate = activeParagraphIndexDelegate,
        index = index
    )
}
