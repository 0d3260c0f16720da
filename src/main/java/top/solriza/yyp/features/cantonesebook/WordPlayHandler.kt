/*
 * Handles a tap on a subtitle word. While recording, it only shows a notice; otherwise it stops
 * the recording controller's playback and plays the word by id and pinyin through the word
 * playback controller.
 */
package top.solriza.yyp.features.cantonesebook

import androidx.compose.runtime.MutableState
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController
import top.solriza.yyp.features.audio.AudioSubtitleWord

internal class WordPlayHandler(
    private val recording: CantoneseBookRecordingController,
    private val wordPlayback: MediaSubtitleWordPlaybackController,
    private val noticeText: MutableState<String?>
) : (AudioSubtitleWord) -> Unit {
    override fun invoke(word: AudioSubtitleWord) {
        // Returning here leaves the running recording and any playback untouched.
        if (recording.isRecording) {
            noticeText.value = AppStrings.get(R.string.learning_cantonese_book_screens_9b43c611)
            return
        }
        recording.stopPlayback()
        wordPlayback.play(word.id, word.pinyin)
    }
}
