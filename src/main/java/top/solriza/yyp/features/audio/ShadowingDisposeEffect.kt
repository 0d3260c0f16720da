/*
 * Cleanup run when the owning DisposableEffect is disposed. It releases the playback and recording
 * controllers, then stops and releases word playback.
 */
package top.solriza.yyp.features.audio

import androidx.compose.runtime.DisposableEffectResult
import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController

internal class ShadowingDisposeEffect(
    private val playback: AudioContentPlaybackController,
    private val recording: AudioContentShadowingRecordingController,
    private val wordPlayback: MediaSubtitleWordPlaybackController
) : DisposableEffectResult {
    override fun dispose() {
        playback.release()
        recording.release()
        // Word playback is stopped first, so anything still playing is halted before its resources
        // are released.
        wordPlayback.stop()
        wordPlayback.release()
    }
}
