/*
 * Loads one audio content detail into Compose state holders and prepares playback for it.
 * loadDetail first resets loading, error, favorite, active index, subtitle playback, looping and
 * the audio player, then fetches the detail. It then reloads subtitle preferences only when their
 * scope changes, syncs loop playback and prepares the player when the content is playable. Once
 * the detail is shown, loadFavoriteState fetches the favorite state. Both functions rethrow
 * cancellation, while other failures fall back to empty or error state.
 */
package top.solriza.yyp.features.audio

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import top.solriza.yyp.R
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController

/**
 * Writes into the favorite holders only, so a favorite failure never turns a loaded detail into an
 * error screen.
 */
private suspend fun loadFavoriteState(
    session: AuthSession?,
    service: AudioContentService,
    state: MutableState<AudioContentFavoriteState>,
    loading: MutableState<Boolean>,
    detail: AudioContentDetail
) {
    // Without a valid session or with a blank uuid, no request is made and the state is reset to a
    // default AudioContentFavoriteState.
    val activeSession = session?.takeIf { it.isValid }
    if (activeSession == null || detail.uuid.isBlank()) {
        setFavoriteState(state, AudioContentFavoriteState())
        return
    }
    // The loading flag is cleared in the finally block, so it resets on success, on failure and on
    // cancellation.
    setFavoriteLoading(loading, true)
    try {
        val favoriteState = service.fetchFavoriteState(activeSession, detail.uuid)
        setFavoriteState(state, favoriteState)
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (exception: Exception) {
        // Any non-cancellation failure leaves a default favorite state rather than the previous
        // content's value.
        setFavoriteState(state, AudioContentFavoriteState())
    } finally {
        setFavoriteLoading(loading, false)
    }
}

/**
 * Callers must run this in a coroutine, and each call fully replaces the previous content's state
 * even when the fetch fails.
 */
internal suspend fun loadDetail(
    subtitleController: MediaSubtitleWordPlaybackController,
    audioController: AudioContentPlaybackController,
    service: AudioContentService,
    session: AuthSession?,
    contentId: String,
    partId: String,
    presentationStyle: AudioContentDetailPresentationStyle,
    settingsStore: AudioContentSettingsStore,
    detailLoading: MutableState<Boolean>,
    errorMessage: MutableState<String>,
    favoriteState: MutableState<AudioContentFavoriteState>,
    favoriteLoading: MutableState<Boolean>,
    activeIndex: MutableIntState,
    loopIndex: MutableIntState,
    loopStartMillis: MutableLongState,
    loopEndMillis: MutableLongState,
    remainingRepeatCount: MutableIntState,
    repeatProgressIndex: MutableIntState,
    shouldAutoPlayAfterPlaylistTransition: MutableState<Boolean>,
    loopPlaybackEnabled: MutableState<Boolean>,
    detailState: MutableState<AudioContentDetail?>,
    subtitlePreferences: MutableState<AudioSubtitlePreferences>,
    subtitleVisible: MutableState<Boolean>,
    loadedSubtitleScope: MutableState<AudioSubtitlePreferencesScope>
) {
    // State is reset before the fetch so the previous content's error, favorite, highlighted index
    // and playback never show beside the new request.
    setDetailLoading(detailLoading, true)
    setErrorMessage(errorMessage, "")
    setFavoriteState(favoriteState, AudioContentFavoriteState())
    setFavoriteLoading(favoriteLoading, false)
    setActiveIndex(activeIndex, -1)
    subtitleController.stop()
    stopLoop(
        audioController,
        loopIndex,
        loopStartMillis,
        loopEndMillis,
        remainingRepeatCount,
        repeatProgressIndex,
        shouldAutoPlayAfterPlaylistTransition,
        loopPlaybackEnabled,
        detailState,
        subtitlePreferences,
        subtitleVisible,
        presentationStyle,
        false
    )
    // The player is stopped after the loop is torn down, so nothing keeps playing while the new
    // detail loads.
    audioController.stop()

    try {
        val detail = service.fetchDetail(session, contentId, partId)
        setDetail(detailState, detail)
        val nextSubtitleScope = subtitlePreferenceScopeFor(detail, presentationStyle)
        // Preferences are reloaded only when the scope differs. Moving between two parts with the
        // same scope keeps the current preferences unchanged.
        if (nextSubtitleScope != readSubtitleScope(loadedSubtitleScope)) {
            setSubtitleScope(loadedSubtitleScope, nextSubtitleScope)
            setSubtitlePreferences(
                subtitlePreferences,
                settingsStore.loadSubtitlePreferences(nextSubtitleScope)
            )
        }
        // Runs after the detail and any reloaded preferences are stored, because it is handed
        // those same holders.
        syncLoopPlayback(
            audioController,
            detailState,
            subtitlePreferences,
            subtitleVisible,
            loopIndex,
            presentationStyle,
            detail
        )
        // Content that needs VIP or has a blank source is shown but never prepared, so the player
        // stays stopped.
        if (!detail.needVip && detail.audioSource.isNotBlank()) {
            audioController.updateNowPlaying(
                detail.title,
                detail.subtitle.ifBlank { detail.collection?.title.orEmpty() },
                detail.coverUrl
            )
            audioController.prepare(
                detail.audioSource,
                detail.durationMilliseconds
            )
        }
        // Detail loading ends before the favorite request, so the content appears while the
        // favorite state is still loading.
        setDetailLoading(detailLoading, false)
        loadFavoriteState(
            session = session,
            service = service,
            state = favoriteState,
            loading = favoriteLoading,
            detail = detail
        )
    } catch (cancellation: CancellationException) {
        // Cancellation must keep propagating instead of being shown as a load error.
        throw cancellation
    } catch (exception: Exception) {
        // On failure the detail is cleared and loop playback is switched off. The message falls
        // back to a localized string when the exception has none.
        setDetail(detailState, null)
        audioController.configureLoopPlayback(false)
        setErrorMessage(
            errorMessage,
            exception.message ?: AppStrings.get(R.string.media_76cc40e507d1)
        )
        setDetailLoading(detailLoading, false)
    }
}

/**
 * These setters and the reader below each touch only the value of the holder they are passed.
 */
private fun setFavoriteState(state: MutableState<AudioContentFavoriteState>, value: AudioContentFavoriteState) {
    state.value = value
}

private fun setFavoriteLoading(state: MutableState<Boolean>, loading: Boolean) {
    state.value = loading
}

private fun setDetailLoading(state: MutableState<Boolean>, loading: Boolean) {
    state.value = loading
}

private fun setErrorMessage(state: MutableState<String>, message: String) {
    state.value = message
}

private fun setActiveIndex(state: MutableIntState, index: Int) {
    state.intValue = index
}

private fun setDetail(state: MutableState<AudioContentDetail?>, detail: AudioContentDetail?) {
    state.value = detail
}

private fun readSubtitleScope(state: MutableState<AudioSubtitlePreferencesScope>): AudioSubtitlePreferencesScope =
    state.value

private fun setSubtitleScope(state: MutableState<AudioSubtitlePreferencesScope>, scope: AudioSubtitlePreferencesScope) {
    state.value = scope
}

private fun setSubtitlePreferences(state: MutableState<AudioSubtitlePreferences>, preferences: AudioSubtitlePreferences) {
    state.value = preferences
}
