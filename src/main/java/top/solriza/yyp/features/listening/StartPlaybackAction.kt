/*
 * Binds one item to startPlayback as a no-argument callback, with scope, detail, playback
 * controller and session fixed at construction.
 */
package top.solriza.yyp.features.listening

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession

internal class StartPlaybackAction(
    private val item: ListeningPlaylistItem,
    private val scope: CoroutineScope,
    private val detail: MutableState<ListeningPlaylistDetail?>,
    private val playback: ListeningPlaybackController,
    private val session: AuthSession,
) : () -> Unit {
    override fun invoke() {
        // The arguments are positional, and the item goes last.
        startPlayback(scope, detail, playback, session, item)
    }
}
