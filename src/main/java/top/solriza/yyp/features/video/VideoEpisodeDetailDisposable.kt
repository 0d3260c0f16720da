/*
 * Cleanup result for a Compose DisposableEffect: when the effect is disposed, it releases the
 * episode player and then the subtitle word player.
 */
package top.solriza.yyp.features.video

import androidx.compose.runtime.DisposableEffectResult

import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController

internal class VideoEpisodeDetailDisposable(
    private val playback: VideoEpisodePlaybackController,
    private val wordPlayback: MediaSubtitleWordPlaybackController,
) : DisposableEffectResult {
    override fun dispose() {
        playback.release()
        wordPlayback.release()
    }
}
