/*
 * Wraps toggleHeroPlayback as a no-argument callback fixed to one playlistUuid, with its
 * controller, detail holder, scope and session.
 */
package top.solriza.yyp.features.listening

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession

internal class TogglePlaybackAction(
    private val playback: ListeningPlaybackController,
    private val playlistUuid: String,
    private val detail: MutableState<ListeningPlaylistDetail?>,
    private val scope: CoroutineScope,
    private val session: AuthSession,
) : () -> Unit {
    override fun invoke() {
        // No item is passed, so the call is not tied to a single row.
        toggleHeroPlayback(playback, playlistUuid, detail, scope, session)
    }
}
