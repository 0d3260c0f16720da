/*
 * Releases the content playback, recording and word-playback controllers when the Compose effect
 * that returned this result is disposed.
 */
package top.solriza.yyp.features.cantonesebook

import androidx.compose.runtime.DisposableEffectResult
import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController
import top.solriza.yyp.features.audio.AudioContentPlaybackController

internal class CantoneseBookDetailDisposable(
    private val playback: AudioContentPlaybackController,
    private val recording: CantoneseBookRecordingController,
    private val wordPlayback: MediaSubtitleWordPlaybackController,
) : DisposableEffectResult {
    /**
     * Releases in a fixed order: content playback first, then recording, then word playback.
     */
    override fun dispose() {
        playback.release()
        recording.release()
        wordPlayback.release()
    }
}
