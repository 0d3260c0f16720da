/*
 * Bundles everything toggleReadAfterRecording needs for one paragraph into a no-argument action.
 * That includes a Context, a launcher taking a String input and yielding a Boolean result, the
 * controllers and the shared Compose state holders, including pendingRecordingParagraphIndex.
 */
package top.solriza.yyp.features.cantonesebook

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController
import top.solriza.yyp.features.audio.AudioContentPlaybackController

internal class ToggleReadAfterRecordingAction(
    private val bookParagraph: CantoneseBookParagraph,
    private val recording: CantoneseBookRecordingController,
    private val context: Context,
    private val microphonePermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val noticeText: MutableState<String?>,
    private val wordPlayback: MediaSubtitleWordPlaybackController,
    private val detail: MutableState<CantoneseBookDetail?>,
    private val playback: AudioContentPlaybackController,
    private val selectedSentenceIndex: MutableIntState,
    private val playbackRate: MutableState<Float>,
    private val pendingRecordingParagraphIndex: MutableIntState
) : () -> Unit {
    /**
     * Holding context keeps it reachable for as long as this action is referenced, so instances
     * should not outlive the owner of that Context.
     */
    override fun invoke() {
        toggleReadAfterRecording(
            recording, context, microphonePermissionLauncher, noticeText,
            wordPlayback, detail, playback, selectedSentenceIndex, playbackRate,
            pendingRecordingParagraphIndex, bookParagraph
        )
    }
}
