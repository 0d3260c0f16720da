/*
 * Compose disposal result that stops the captured song player, then releases it.
 */
package top.solriza.yyp.features.song

import androidx.compose.runtime.DisposableEffectResult

class AudioPlayerDisposer(
    private val audioPlayer: SongAudioPlayer
) : DisposableEffectResult {

    override fun dispose() {
        audioPlayer.stop()
        audioPlayer.release()
    }
}
