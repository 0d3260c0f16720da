/*
 * No-argument callback that stores its playlist in the editing state when invoked.
 */
package top.solriza.yyp.features.listening

import androidx.compose.runtime.MutableState

internal class EditPlaylistAction(
    private val playlist: ListeningPlaylist,
    private val editing: MutableState<ListeningPlaylist?>,
) : () -> Unit {
    override fun invoke() {
        editing.value = playlist
    }
}
