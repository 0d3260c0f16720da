/*
 * Releases the playback controller when Compose disposes the effect that returned this object.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.runtime.DisposableEffectResult

class PlaybackDisposable(private val playback: VocabularyPlaybackController) : DisposableEffectResult {
    override fun dispose() = playback.release()
}
