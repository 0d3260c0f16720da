/*
 * Wraps togglePlayAllReadAfterRecords as a no-argument action. It holds the controllers and shared
 * Compose state holders that call needs and forwards them on every call.
 */
package top.solriza.yyp.features.cantonesebook

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController
import top.solriza.yyp.features.audio.AudioContentPlaybackController

internal class PlayAllReadAfterRecordsAction(
    private val safeDetail: CantoneseBookDetail,
    private val recording: CantoneseBookRecordingController,
    private val wordPlayback: MediaSubtitleWordPlaybackController,
    private val noticeText: MutableState<String?>,
    private val playback: AudioContentPlaybackController,
    private val detail: MutableState<CantoneseBookDetail?>,
    private val selectedSentenceIndex: MutableIntState,
    private val playbackRate: MutableState<Float>
) : () -> Unit {
    /**
     * Both the non-null safeDetail snapshot taken at construction and the live nullable detail
     * holder are passed. The snapshot does not follow later changes to the holder.
     */
    override fun invoke() {
        togglePlayAllReadAfterRecords(
            recording, wordPlayback, noticeText, playback, detail,
            selectedSentenceIndex, playbackRate, safeDetail
        )
    }
}
