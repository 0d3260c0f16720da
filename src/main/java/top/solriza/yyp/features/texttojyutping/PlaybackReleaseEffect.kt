/*
 * DisposableEffect cleanup that releases the playback controller when the effect leaves
 * composition.
 */
package top.solriza.yyp.features.texttojyutping

import androidx.compose.runtime.DisposableEffectResult

internal class PlaybackReleaseEffect(
    private val playback: TextToJyutpingPlaybackController
) : DisposableEffectResult {
    override fun dispose() {
        playback.release()
    }
}
