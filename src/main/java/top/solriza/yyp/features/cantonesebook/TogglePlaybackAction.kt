/*
 * Makes togglePlayback usable as a () -> Unit by capturing the recording, word and audio
 * controllers, the VIP callback and the shared Compose state holders once.
 */
package top.solriza.yyp.features.cantonesebook

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController
import top.solriza.yyp.features.audio.AudioContentPlaybackController

internal class TogglePlaybackAction(
    private val recording: CantoneseBookRecordingController,
    private val onRequireVip: () -> Unit,
    private val wordPlayback: MediaSubtitleWordPlaybackController,
    private val playback: AudioContentPlaybackController,
    private val detail: MutableState<CantoneseBookDetail?>,
    private val noticeText: MutableState<String?>,
    private val selectedSentenceIndex: MutableIntState,
    private val playbackRate: MutableState<Float>
) : () -> Unit {
    /**
     * The call takes no argument, so the toggle depends only on the captured controllers and the
     * current values in the state holders.
     */
    override fun invoke() {
        togglePlayback(recording, onRequireVip, wordPlayback, playback, detail, noticeText, selectedSentenceIndex, playbackRate)
    }
}
