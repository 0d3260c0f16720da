package top.solriza.yyp.features.listening

import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.network.apiUserVisibleErrorMessage

// Listening playlist detail screen helpers: they read and write the screen state,
// reload the playlist, start playback and persist reordered items.
private fun getDetail(state: androidx.compose.runtime.MutableState<ListeningPlaylistDetail?>): ListeningPlaylistDetail? = state.value

private fun setLoading(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) { state.value = value }

private fun isLoading(state: androidx.compose.runtime.MutableState<Boolean>): Boolean = state.value

private fun getErrorMessage(state: androidx.compose.runtime.MutableState<String>): String = state.value

private fun isDialogOpen(state: androidx.compose.runtime.MutableState<Boolean>): Boolean = state.value

private fun setDialogOpen(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) { state.value = value }

private fun isMenuOpen(state: androidx.compose.runtime.MutableState<Boolean>): Boolean = state.value

private fun setMenuOpen(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) { state.value = value }

private fun isReordering(state: androidx.compose.runtime.MutableState<Boolean>): Boolean = state.value

private fun setReordering(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) { state.value = value }

private fun isSheetVisible(state: androidx.compose.runtime.MutableState<Boolean>): Boolean = state.value

private fun setSheetVisible(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) { state.value = value }

private fun isSearchActive(state: androidx.compose.runtime.MutableState<Boolean>): Boolean = state.value

private fun setSearchActive(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) { state.value = value }

private fun isConfirmOpen(state: androidx.compose.runtime.MutableState<Boolean>): Boolean = state.value

private fun setConfirmOpen(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) { state.value = value }

private fun getSearchQuery(state: androidx.compose.runtime.MutableState<String>): String = state.value

private fun getTitleText(state: androidx.compose.runtime.MutableState<String>): String = state.value

private fun getSubtitleText(state: androidx.compose.runtime.MutableState<String>): String = state.value

private fun getScrollFraction(state: androidx.compose.runtime.MutableFloatState): Float = state.floatValue

private fun getProgress(state: androidx.compose.runtime.MutableFloatState): Float = state.floatValue

private fun getItems(state: androidx.compose.runtime.MutableState<List<ListeningPlaylistItem>>): List<ListeningPlaylistItem> = state.value

private fun getJob(state: androidx.compose.runtime.MutableState<kotlinx.coroutines.Job?>): kotlinx.coroutines.Job? = state.value

private fun reload(
    scope: kotlinx.coroutines.CoroutineScope,
    loading: androidx.compose.runtime.MutableState<Boolean>,
    errorMessage: androidx.compose.runtime.MutableState<String>,
    service: ListeningService,
    session: AuthSession,
    playlistUuid: String,
    detail: androidx.compose.runtime.MutableState<ListeningPlaylistDetail?>,
) {
    scope.launch {
        setLoading(loading, true)
        // An earlier error is cleared before the fetch. On failure the previous detail stays on
        // screen under the new message.
        setErrorMessage(errorMessage, "")
        runCatching { service.fetchPlaylist(session, playlistUuid) }
            .onSuccess { updated -> setDetail(detail, updated) }
            .onFailure { error ->
                setErrorMessage(errorMessage, apiUserVisibleErrorMessage(error, AppStrings.get(R.string.media_8a5e82cdc71a)))
            }
        // Loading ends after either outcome.
        setLoading(loading, false)
    }
}

private fun startPlayback(
    scope: kotlinx.coroutines.CoroutineScope,
    state: androidx.compose.runtime.MutableState<ListeningPlaylistDetail?>,
    controller: ListeningPlaybackController,
    session: AuthSession,
    item: ListeningPlaylistItem,
) {
    // Does nothing until a detail has loaded or when the tapped item is unavailable.
    val detail = state.value ?: return
    if (!item.isAvailable) return
    scope.launch {
        // The controller gets the full item list, unavailable items included, with the start point
        // given by uuid.
        controller.start(
            playlistUuid = detail.playlist.uuid,
            playlistName = detail.playlist.displayName,
            items = detail.items,
            startItemUuid = item.uuid,
            session = session,
        )
    }
}

private fun toggleHeroPlayback(
    controller: ListeningPlaybackController,
    playlistUuid: String,
    state: androidx.compose.runtime.MutableState<ListeningPlaylistDetail?>,
    scope: kotlinx.coroutines.CoroutineScope,
    session: AuthSession,
) {
    val detail = state.value ?: return
    // If this playlist already owns the active queue, the hero button only pauses or resumes
    // instead of restarting from the first item.
    if (controller.playlistUuid == playlistUuid && controller.hasActiveQueue) {
        controller.togglePlayPause()
        return
    }
    // Playback starts at the first available item; with none available the button does nothing.
    val first = detail.items.firstOrNull { it.isAvailable } ?: return
    startPlayback(scope, state, controller, session, first)
}

private fun persistReorderedItems(
    controller: ListeningPlaybackController,
    scope: kotlinx.coroutines.CoroutineScope,
    reordering: androidx.compose.runtime.MutableState<Boolean>,
    errorMessage: androidx.compose.runtime.MutableState<String>,
    service: ListeningService,
    session: AuthSession,
    playlistUuid: String,
    detail: androidx.compose.runtime.MutableState<ListeningPlaylistDetail?>,
    beforeItems: List<ListeningPlaylistItem>,
    reorderedItems: List<ListeningPlaylistItem>,
) {
    val beforeIds = beforeItems.map { it.uuid }
    val afterIds = reorderedItems.map { it.uuid }
    // A reorder that leaves the uuid order unchanged sends nothing, and a drop made while an
    // earlier reorder is still saving is discarded rather than queued.
    if (beforeIds == afterIds || isReordering(reordering)) return
    setReordering(reordering, true)
    setErrorMessage(errorMessage, "")
    // The playback queue takes the new order before the server call, so playback follows it right
    // away; the failure branch below undoes this.
    controller.reorderItems(afterIds)
    scope.launch {
        runCatching { service.reorderItems(session, playlistUuid, afterIds) }
            .onFailure { error ->
                detail.value = detail.value?.copy(items = beforeItems)
                controller.reorderItems(beforeIds)
                setErrorMessage(errorMessage, apiUserVisibleErrorMessage(error, AppStrings.get(R.string.media_997a07fb4bbd)))
            }
        // Cleared after success or failure, so later reorders are accepted again.
        setReordering(reordering, false)
    }
}
