/*
 * Draws the row at a given index of pre-grouped playlist rows, with each card getting an equal
 * weighted share of the width. Opening forwards the playlist to the caller. Edit and delete do no
 * work here: they only write the chosen playlist into MutableState holders owned by the caller.
 */
package top.solriza.yyp.features.listening

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// One row of playlist cards; a row holding a single card gets an empty weighted slot beside it.
@Composable
internal fun LazyItemScope.ListeningLibraryItemContent(
    items: List<List<ListeningPlaylist>>,
    index: Int,
    onOpenPlaylist: (ListeningPlaylist) -> Unit,
    editing: MutableState<ListeningPlaylist?>,
    deleting: MutableState<ListeningPlaylist?>,
    deleteErrorMessage: MutableState<String?>,
) {
    // The list access throws if index is outside the grouped rows, so index must come from a lazy
    // list built over these same items.
    val rowPlaylists = items[index]
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        rowPlaylists.forEach { playlist ->
            Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                // Each callback is remembered with its playlist as a key, and the open callback
                // also has onOpenPlaylist as a key, so the card gets the same lambda instances
                // across recompositions until those keys change.
                ListeningPlaylistCard(
                    playlist,
                    remember(onOpenPlaylist, playlist) {
                        { onOpenPlaylist(playlist) }
                    },
                    remember(playlist) {
                        { editing.value = playlist }
                    },
                    remember(playlist) {
                        {
                            // Clearing the old error before setting the target keeps a message
                            // from an earlier delete from showing against the new playlist.
                            deleteErrorMessage.value = null
                            deleting.value = playlist
                        }
                    },
                )
            }
        }
        if (rowPlaylists.size == 1) {
            // With one card, the card and the spacer each get weight 1, so the card takes half the
            // row, about the width of a card in a two-card row.
            Spacer(Modifier.weight(1f))
        }
    }
}
