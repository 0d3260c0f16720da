/*
 * Loads a video episode's detail and favorite state and writes the results into Compose state
 * holders; the small setters only wrap those writes. loadDetail resets favorite, index, subtitle
 * and loop state and stops the player before it calls fetchDetail. After the fetch it stores the
 * detail, prepares playback if the detail is playable, then loads the favorite state. A failed
 * favorite fetch falls back to an empty state, while a failed detail fetch clears the detail and
 * shows a message.
 */
package top.solriza.yyp.features.video

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController

private fun setFavoriteState(state: MutableState<VideoEpisodeFavoriteState>, value: VideoEpisodeFavoriteState) {
    state.value = value
}

private fun setFavoriteBusy(busyState: MutableState<Boolean>, busy: Boolean) {
    busyState.value = busy
}

private fun setLoading(loadingState: MutableState<Boolean>, loading: Boolean) {
    loadingState.value = loading
}

private fun setCurrentIndex(indexState: MutableIntState, index: Int) {
    indexState.intValue = index
}

private fun readSource(sourceState: MutableState<String>): String = sourceState.value

private fun setDetail(detailState: MutableState<VideoEpisodeDetail?>, detail: VideoEpisodeDetail?) {
    detailState.value = detail
}

private fun setUuid(uuidState: MutableState<String>, uuid: String) {
    uuidState.value = uuid
}

// Coroutine-backed loaders that fetch an episode's favorite state and its detail, and apply the
// results to the screen state.
private suspend fun loadFavoriteState(
    session: AuthSession?,
    service: VideoEpisodeService,
    state: MutableState<VideoEpisodeFavoriteState>,
    loading: MutableState<Boolean>,
    detail: VideoEpisodeDetail
) {
    // A session that is present but not valid is treated the same as having no session.
    val activeSession = session?.takeIf { it.isValid }
    // With no usable session or no uuid there is nothing to fetch, so the state resets to its
    // default and the busy flag is left untouched.
    if (activeSession == null || detail.uuid.isBlank()) {
        setFavoriteState(state, VideoEpisodeFavoriteState())
        return
    }
    setFavoriteBusy(loading, true)
    try {
        val favoriteState = service.fetchFavoriteState(activeSession, detail.uuid)
        setFavoriteState(state, favoriteState)
    } catch (_: Exception) {
        setFavoriteState(state, VideoEpisodeFavoriteState())
    } finally {
        setFavoriteBusy(loading, false)
    }
}

internal suspend fun loadDetail(
    controller: VideoEpisodePlaybackController,
    subtitleController: MediaSubtitleWordPlaybackController,
    service: VideoEpisodeService,
    session: AuthSession?,
    queryState: MutableState<String>,
    messageState: MutableState<String>,
    loadingState: MutableState<Boolean>,
    favoriteState: MutableState<VideoEpisodeFavoriteState>,
    favoriteLoadingState: MutableState<Boolean>,
    currentIndexState: MutableIntState,
    loopIndexState: MutableIntState,
    loopStartMsState: MutableLongState,
    loopEndMsState: MutableLongState,
    loopCountState: MutableIntState,
    loopRepeatState: MutableIntState,
    loopEnabledState: MutableState<Boolean>,
    loopPendingState: MutableState<Boolean>,
    detailState: MutableState<VideoEpisodeDetail?>,
    subtitlesState: MutableState<VideoSubtitlePreferences>,
    sourceState: MutableState<String>
) {
    // A whitespace-only query trims to blank, so "  " takes the early return: loop playback is
    // disabled and a message is shown.
    val query = readQuery(queryState).trim()
    if (query.isBlank()) {
        controller.configureLoopPlayback(false)
        setMessage(messageState, AppStrings.get(R.string.media_a4d69b28db32))
        setLoading(loadingState, false)
        return
    }
    setLoading(loadingState, true)
    setMessage(messageState, "")
    setFavoriteState(favoriteState, VideoEpisodeFavoriteState())
    setFavoriteBusy(favoriteLoadingState, false)
    // -1 marks that no item is selected for the episode about to load.
    setCurrentIndex(currentIndexState, -1)
    // Subtitles, the loop and the player are stopped before the network call, so the previous
    // episode does not keep playing while the new one loads.
    subtitleController.stop()
    stopLoop(controller, loopIndexState, loopStartMsState, loopEndMsState, loopCountState, loopRepeatState, loopEnabledState, loopPendingState, detailState, subtitlesState, false)
    controller.stop()
    try {
        val source = readSource(sourceState)
        val detail = service.fetchDetail(session, query, source)
        // The detail is stored before syncLoopPlayback runs, because that call also receives
        // detailState.
        setDetail(detailState, detail)
        syncLoopPlayback(controller, detailState, subtitlesState, loopIndexState, detail)
        if (detail.uuid.isNotBlank()) {
            // The query is replaced with the resolved uuid, so later reloads use the uuid instead
            // of the text the user typed.
            setUuid(queryState, detail.uuid)
        }
        // Loading is cleared before prepare and the favorite fetch, so the detail is shown while
        // the favorite state loads under its own busy flag.
        setLoading(loadingState, false)
        if (detail.isPlayable) {
            // Blank title or summary falls back to a placeholder string resource; 0 means no fallback.
            controller.updateNowPlaying(
                detail.title,
                detail.summary,
                detail.coverUrl,
                if (detail.title.isBlank()) R.string.media_2b2cf47a4513 else 0,
                if (detail.summary.isBlank()) R.string.media_2b2cf47a4513 else 0
            )
            controller.prepare(
                mediaUrl = detail.playableSource,
                fallbackMediaUrl = detail.fallbackAudioSource,
                audioOnly = detail.isAudioOnly,
                durationHintMilliseconds = detail.durationMilliseconds
            )
        }
        // This runs for non-playable details as well, because it comes after the isPlayable
        // branch.
        loadFavoriteState(session, service, favoriteState, favoriteLoadingState, detail)
    } catch (error: CancellationException) {
        // Cancellation is rethrown so the coroutine ends, instead of being caught below and shown
        // as an error message.
        throw error
    } catch (cause: Exception) {
        // On failure the detail is cleared, and the message falls back to a string resource when
        // the exception has no message.
        setDetail(detailState, null)
        controller.configureLoopPlayback(false)
        setMessage(messageState, cause.message ?: AppStrings.get(R.string.media_e299ecd9c895))
        setLoading(loadingState, false)
    }
}
