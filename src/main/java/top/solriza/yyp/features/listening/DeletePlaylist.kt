/*
 * Deletes a playlist through the service and writes the outcome into Compose state holders. On
 * success, playback of that playlist stops and the playlist leaves the list. On failure, a
 * readable message is stored.
 */
package top.solriza.yyp.features.listening

import androidx.compose.runtime.MutableState
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.apiUserVisibleErrorMessage

internal suspend fun deletePlaylist(
    service: ListeningService,
    session: AuthSession,
    playlist: ListeningPlaylist,
    controller: ListeningPlaybackController,
    playlists: MutableState<List<ListeningPlaylist>>,
    deleting: MutableState<ListeningPlaylist?>,
    deleteErrorMessage: MutableState<String?>,
    deleteInProgress: MutableState<Boolean>,
) {
    runCatching { service.deletePlaylist(session = session, playlistUuid = playlist.uuid) }
        .onSuccess {
            controller.stopIfPlaylist(playlist.uuid)
            playlists.value = playlists.value.filterNot { item ->
                item.uuid == playlist.uuid
            }
            // Cleared only on success, so after a failure the same playlist stays in deleting next
            // to the error message.
            deleting.value = null
        }
        .onFailure { throwable ->
            deleteErrorMessage.value = apiUserVisibleErrorMessage(
                error = throwable,
                fallback = AppStrings.get(R.string.media_5796a3be6c56),
            )
        }
    // Runs after either branch has finished, so the in-progress flag is lowered whether the call
    // succeeded or failed.
    deleteInProgress.value = false
}
