package top.solriza.yyp.features.translate

import androidx.compose.runtime.DisposableEffectResult
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer

/** Releases the audio player and inline Jyutping playback when the effect leaves composition. */
internal class InlineOnDisposeResult(
    private val audioPlayer: RemoteSpeechAudioPlayer,
    private val inlineJyutpingPlayback: TranslateInlineJyutpingPlaybackController,
) : DisposableEffectResult {
    /**
     * Neither call is guarded, so if the player's release throws, the Jyutping playback controller
     * is never released.
     */
    override fun dispose() {
        audioPlayer.release()
        inlineJyutpingPlayback.release()
    }
}
