/*
 * Releases the given playback controller once the DisposableEffect returning this result is
 * disposed.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.runtime.DisposableEffectResult

private class VocabularyDetailDisposeEffect(
    private val playback: VocabularyPlaybackController,
) : DisposableEffectResult {
    override fun dispose() = playback.release()
}
