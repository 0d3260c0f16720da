/*
 * Builds a Compose effect cleanup that releases the speech audio player when the effect leaves
 * composition or its keys change.
 */
package top.solriza.yyp.features.profile

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer

private fun DisposableEffectScope.audioDisposable(player: RemoteSpeechAudioPlayer): DisposableEffectResult =
    run { onDispose { player.release() } }
