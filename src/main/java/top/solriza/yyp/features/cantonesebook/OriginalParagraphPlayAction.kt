/*
 * Binds one paragraph and its play inputs into a no-argument action. Each call passes the captured
 * paragraph, the start-index map, the controllers and the shared Compose state holders to
 * playOriginalParagraph; nothing is computed here.
 */
package top.solriza.yyp.features.cantonesebook

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController
import top.solriza.yyp.features.audio.AudioContentPlaybackController

internal class OriginalParagraphPlayAction(
    private val bookParagraph: CantoneseBookParagraph,
    private val paragraphStartIndexes: Map<Int, Int>,
    private val playback: AudioContentPlaybackController,
    private val activeParagraphIndex: Int,
    private val detail: MutableState<CantoneseBookDetail?>,
    private val selectedSentenceIndex: MutableIntState,
    private val playbackRate: MutableState<Float>,
    private val recording: CantoneseBookRecordingController,
    private val onRequireVip: () -> Unit,
    private val wordPlayback: MediaSubtitleWordPlaybackController,
    private val noticeText: MutableState<String?>
) : () -> Unit {
    /**
     * activeParagraphIndex is a plain Int fixed at construction, so a later change of active
     * paragraph is not seen unless a new action is built.
     */
    override fun invoke() {
        playOriginalParagraph(
            paragraphStartIndexes, playback, activeParagraphIndex, detail,
            selectedSentenceIndex, playbackRate, recording, onRequireVip,
            wordPlayback, noticeText, bookParagraph
        )
    }
}
