/*
 * Renders the playlist at an index of a lazy list as a ListeningPlaylistCard. Its click, edit and
 * delete are wired to callback objects built from the shared state holders.
 */
package top.solriza.yyp.features.listening

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class PlaylistItemContent(
    private val items: List<ListeningPlaylist>,
    private val onOpenPlaylist: (String) -> Unit,
    private val editing: MutableState<ListeningPlaylist?>,
    private val deleting: MutableState<ListeningPlaylist?>,
    private val deleteErrorMessage: MutableState<String?>,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // The index must lie within items, or the list lookup throws.
        val playlist = items[index]
        // Keyed on both the handler and the playlist, so a new open handler rebuilds it. Edit and
        // delete key on the playlist alone, because their state holders are fixed fields.
        val onClick = remember(onOpenPlaylist, playlist) { OpenPlaylistAction(onOpenPlaylist, playlist) }
        val onEdit = remember(playlist) { EditPlaylistAction(playlist, editing) }
        val onDelete = remember(playlist) { DeletePlaylistAction(playlist, deleting, deleteErrorMessage) }
        ListeningPlaylistCard(
            playlist = playlist,
            onClick = onClick,
            onEdit = onEdit,
            onDelete = onDelete,
        )
    }
}
