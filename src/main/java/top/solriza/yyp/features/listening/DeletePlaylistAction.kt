/*
 * Wraps a delete request for one playlist as a no-argument callback that hands its playlist and
 * state holders to requestDeletion.
 */
package top.solriza.yyp.features.listening

import androidx.compose.runtime.MutableState

internal class DeletePlaylistAction(
    private val playlist: ListeningPlaylist,
    private val deleting: MutableState<ListeningPlaylist?>,
    private val deleteErrorMessage: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        requestDeletion(deleting, deleteErrorMessage, playlist)
    }
}
