/*
 * DisposableEffect result that releases the listening playback controller when the effect leaves
 * composition or restarts because its keys changed.
 */
package top.solriza.yyp.ui

import androidx.compose.runtime.DisposableEffectResult
import top.solriza.yyp.features.listening.ListeningPlaybackController

class ListeningPlaybackDisposer(
    private val listeningPlayback: ListeningPlaybackController,
) : DisposableEffectResult {
    override fun dispose() {
        listeningPlayback.release()
    }
}
