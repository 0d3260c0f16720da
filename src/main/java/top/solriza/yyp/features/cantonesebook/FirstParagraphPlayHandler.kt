/*
 * Turns playFromParagraph into an (Int) -> Unit value. The recording, word and audio controllers
 * and the shared Compose state holders are captured once, and each call forwards them with the
 * paragraph index it receives.
 */
package top.solriza.yyp.features.cantonesebook

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController
import top.solriza.yyp.features.audio.AudioContentPlaybackController

internal class FirstParagraphPlayHandler(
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
     * The index is not checked here; playFromParagraph gets it exactly as passed.
     */
    override fun invoke(paragraphIndex: Int) {
        playFromParagraph(recording, onRequireVip, wordPlayback, playback, detail, noticeText, playbackRate, selectedSentenceIndex, paragraphIndex)
    }
}
