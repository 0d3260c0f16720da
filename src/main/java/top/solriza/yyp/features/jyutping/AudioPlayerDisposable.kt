/*
 * Wraps a remote speech audio player as a Compose effect result, so disposing the effect releases
 * that player.
 */
package top.solriza.yyp.features.jyutping

import androidx.compose.runtime.DisposableEffectResult
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer

private class AudioPlayerDisposable(
    private val audioPlayer: RemoteSpeechAudioPlayer
) : DisposableEffectResult {
    override fun dispose() {
        audioPlayer.release()
    }
}
