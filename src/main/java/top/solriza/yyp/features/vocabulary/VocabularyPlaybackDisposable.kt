/*
 * Releases the playback controller when the Compose effect that returns this result is disposed.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.runtime.DisposableEffectResult

class VocabularyPlaybackDisposable(
    private val playback: VocabularyPlaybackController
) : DisposableEffectResult {
    override fun dispose() {
        playback.release()
    }
}
