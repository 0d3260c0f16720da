/*
 * Wraps playWord as a plain (AudioSubtitleWord) -> Unit function object, so it can be passed
 * wherever a word callback is expected. It holds the controllers and state holders that playWord
 * needs, and each call forwards all of them together with the given word.
 */
package top.solriza.yyp.features.audio

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job
import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController

/**
 * The MutableState holders are kept rather than their values, so each call sees their current
 * contents.
 */
internal class PlayWordHandler(
    private val recording: AudioContentShadowingRecordingController,
    private val wordPlayback: MediaSubtitleWordPlaybackController,
    private val scheduledAutoPlayJobState: MutableState<Job?>,
    private val noticeTitleState: MutableState<String?>,
    private val noticeTextState: MutableState<String?>,
    private val playback: AudioContentPlaybackController,
    private val activeOriginalParagraphKeyState: MutableState<String?>
) : (AudioSubtitleWord) -> Unit {
    override fun invoke(word: AudioSubtitleWord) {
        playWord(
            recording = recording,
            wordPlayback = wordPlayback,
            scheduledAutoPlayJobState = scheduledAutoPlayJobState,
            noticeTitleState = noticeTitleState,
            noticeTextState = noticeTextState,
            playback = playback,
            activeOriginalParagraphKeyState = activeOriginalParagraphKeyState,
            subtitleWord = word
        )
    }
}
