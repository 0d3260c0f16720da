/*
 * Deletes a playlist through the service. On success it stops that playlist's playback, hides the
 * confirmation and navigates back; on failure it stores a user-visible error message instead.
 */
package top.solriza.yyp.features.listening

import androidx.compose.runtime.MutableState
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.apiUserVisibleErrorMessage

internal suspend fun deletePlaylistAndClose(
    service: ListeningService,
    session: AuthSession,
    playlistUuid: String,
    controller: ListeningPlaybackController,
    onBack: () -> Unit,
    showDeletePlaylistConfirmation: MutableState<Boolean>,
    deletePlaylistError: MutableState<String>,
    deletingPlaylist: MutableState<Boolean>,
) {
    runCatching {
        service.deletePlaylist(session, playlistUuid)
    }.onSuccess {
        // Runs only after the delete request succeeded, so a failed request leaves playback
        // untouched.
        controller.stopIfPlaylist(playlistUuid)
        showDeletePlaylistConfirmation.value = false
        onBack()
    }.onFailure { error ->
        deletePlaylistError.value =
            apiUserVisibleErrorMessage(error, AppStrings.get(R.string.media_5796a3be6c56))
    }
    // Reached after both the success and the failure path, clearing the deleting flag either way.
    deletingPlaylist.value = false
}
