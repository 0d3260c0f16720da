/*
 * Plays a single subtitle word, identified by its id and pinyin, when it is invoked.
 */
package top.solriza.yyp.features.cantonesebook

import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController
import top.solriza.yyp.features.audio.AudioSubtitleWord

internal class WordPlayFunction(
    private val recording: CantoneseBookRecordingController,
    private val wordPlayback: MediaSubtitleWordPlaybackController,
) : (AudioSubtitleWord) -> Unit {
    override fun invoke(word: AudioSubtitleWord) {
        // Stops recording playback before the word starts playing.
        recording.stopPlayback()
        wordPlayback.play(word.id, word.pinyin)
    }
}
