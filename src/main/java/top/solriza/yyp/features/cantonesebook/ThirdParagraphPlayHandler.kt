/*
 * Forwards a caller-supplied paragraph index to playFromParagraph, together with controllers and
 * Compose state holders captured at construction. The body matches FirstParagraphPlayHandler and
 * SecondParagraphPlayHandler, so a change to the forwarding belongs in all three.
 */
package top.solriza.yyp.features.cantonesebook

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController
import top.solriza.yyp.features.audio.AudioContentPlaybackController

internal class ThirdParagraphPlayHandler(
    private val recording: CantoneseBookRecordingController,
    private val onRequireVip: () -> Unit,
    private val wordPlayback: MediaSubtitleWordPlaybackController,
    private val playback: AudioContentPlaybackController,
    private val detail: MutableState<CantoneseBookDetail?>,
    private val noticeText: MutableState<String?>,
    private val playbackRate: MutableState<Float>,
    private val selectedSentenceIndex: MutableIntState
) : (Int) -> Unit {
    /**
     * Holds no state of its own between calls; all mutable state lives in the passed holders.
     */
    override fun invoke(paragraphIndex: Int) {
        playFromParagraph(recording, onRequireVip, wordPlayback, playback, detail, noticeText, playbackRate, selectedSentenceIndex, paragraphIndex)
    }
}
