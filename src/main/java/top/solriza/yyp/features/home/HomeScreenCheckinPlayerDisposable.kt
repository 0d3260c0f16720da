/*
 * Releases the check-in speech player when the disposable effect that returns this object is
 * disposed.
 */
package top.solriza.yyp.features.home

import androidx.compose.runtime.DisposableEffectResult

import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer

private class HomeScreenCheckinPlayerDisposable(
    private val checkinPlayer: RemoteSpeechAudioPlayer,
) : DisposableEffectResult {
    override fun dispose() {
        checkinPlayer.release()
    }
}
