/*
 * Packages a playReadAfterRecord call for one paragraph as a () -> Unit so it can be handed to
 * code expecting a plain callback. The paragraph, the recording, word and audio controllers and
 * the Compose state holders are fixed at construction.
 */
package top.solriza.yyp.features.cantonesebook

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController
import top.solriza.yyp.features.audio.AudioContentPlaybackController

internal class PlayReadAfterRecordAction(
    private val bookParagraph: CantoneseBookParagraph,
    private val recording: CantoneseBookRecordingController,
    private val wordPlayback: MediaSubtitleWordPlaybackController,
    private val noticeText: MutableState<String?>,
    private val playback: AudioContentPlaybackController,
    private val detail: MutableState<CantoneseBookDetail?>,
    private val selectedSentenceIndex: MutableIntState,
    private val playbackRate: MutableState<Float>
) : () -> Unit {
    /**
     * Every call targets the same captured paragraph; a different paragraph needs a new instance.
     */
    override fun invoke() {
        playReadAfterRecord(
            recording, wordPlayback, noticeText, playback, detail,
            selectedSentenceIndex, playbackRate, bookParagraph
        )
    }
}
