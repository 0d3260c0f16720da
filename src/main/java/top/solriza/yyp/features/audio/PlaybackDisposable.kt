/*
 * Disposal result that releases the content playback controller first and then the word playback
 * controller when the owning DisposableEffect is disposed.
 */
package top.solriza.yyp.features.audio

import androidx.compose.runtime.DisposableEffectResult
import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController

internal class PlaybackDisposable(
    private val playback: AudioContentPlaybackController,
    private val wordPlayback: MediaSubtitleWordPlaybackController,
) : DisposableEffectResult {
    override fun dispose() {
        playback.release()
        wordPlayback.release()
    }
}
