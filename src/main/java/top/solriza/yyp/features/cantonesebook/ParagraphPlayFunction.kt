/*
 * Wraps playFromParagraph as a callback that takes only a sentence index. The controllers, the VIP
 * callback and the shared Compose states are captured once, when the callback is built.
 */
package top.solriza.yyp.features.cantonesebook

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController
import top.solriza.yyp.features.audio.AudioContentPlaybackController

internal class ParagraphPlayFunction(
    private val recording: CantoneseBookRecordingController,
    private val onRequireVip: () -> Unit,
    private val wordPlayback: MediaSubtitleWordPlaybackController,
    private val playback: AudioContentPlaybackController,
    private val detail: MutableState<CantoneseBookDetail?>,
    private val noticeText: MutableState<String?>,
    private val playbackRate: MutableState<Float>,
    private val selectedSentenceIndex: MutableIntState,
) : (Int) -> Unit {
    /**
     * Passes every captured dependency to playFromParagraph unchanged, together with
     * sentenceIndex. The states are held as MutableState holders, not copied values, so each call
     * sees whatever detail, noticeText, playbackRate and selectedSentenceIndex hold at that
     * moment, and any writes made inside playFromParagraph reach the shared state.
     */
    override fun invoke(sentenceIndex: Int) {
        playFromParagraph(
            recording = recording,
            onRequireVip = onRequireVip,
            wordPlayback = wordPlayback,
            playback = playback,
            detail = detail,
            noticeText = noticeText,
            playbackRate = playbackRate,
            selectedSentenceIndex = selectedSentenceIndex,
            sentenceIndex = sentenceIndex,
        )
    }
}
