/*
 * Ends a Compose DisposableEffect by releasing the text-to-Jyutping playback controller when the
 * effect is disposed.
 */
package top.solriza.yyp.features.texttojyutping

import androidx.compose.runtime.DisposableEffectResult

internal class TextToJyutpingDisposable(
    private val playback: TextToJyutpingPlaybackController,
) : DisposableEffectResult {
    override fun dispose() {
        playback.release()
    }
}
