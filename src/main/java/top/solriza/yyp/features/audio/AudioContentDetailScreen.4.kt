/*
 * Helpers for the audio detail screen that stop playback, start loading the detail, and end a
 * sentence loop. Each helper works on Compose state holders that the caller owns, so every change
 * shows up directly in the screen's state. The stop helpers call stopLoop with all the loop and
 * playback state. They differ only in whether stopLoop is asked to restart main playback.
 */
package top.solriza.yyp.features.audio

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController

// Stops word playback, any running loop and the main player, then reports the current item.
private fun stopPlaybackAndNotify(
    wordPlaybackController: MediaSubtitleWordPlaybackController,
    playbackController: AudioContentPlaybackController,
    onPlaybackProgress: (String, String) -> Unit,
    detail: AudioContentDetail,
    playbackTitle: String,
    currentLoopIndex: MutableIntState,
    loopStartMillis: MutableLongState,
    loopEndMillis: MutableLongState,
    loopRepeatCount: MutableIntState,
    loopMaxRepeats: MutableIntState,
    isLooping: MutableState<Boolean>,
    isPlaying: MutableState<Boolean>,
    isPaused: MutableState<Boolean>,
    playbackPosition: MutableState<Long>,
    playbackDuration: MutableState<Long>,
    presentationStyle: AudioContentDetailPresentationStyle
) {
    wordPlaybackController.stop()
    // Passes restartMainPlayback = false because the main player is stopped on the very next step.
    // stopOrRestartLoop passes true instead.
    stopLoop(
        playbackController,
        currentLoopIndex,
        loopStartMillis,
        loopEndMillis,
        loopRepeatCount,
        loopMaxRepeats,
        isLooping,
        isPlaying,
        isPaused,
        playbackPosition,
        playbackDuration,
        presentationStyle,
        restartMainPlayback = false
    )
    playbackController.stop()
    // Progress is reported only after all three stops, using the detail's uuid and the given
    // title.
    onPlaybackProgress(detail.uuid, playbackTitle)
}

/**
 * Returns at once. The loaded detail, error, loading flag and favorite state arrive later through
 * the passed holders.
 */
private fun launchAudioContentLoad(
    scope: CoroutineScope,
    session: AuthSession,
    onRequireLogin: () -> Unit,
    service: AudioContentService,
    isLoading: MutableState<Boolean>,
    detail: MutableState<AudioContentDetail?>,
    error: MutableState<String?>,
    favoriteState: MutableState<AudioContentFavoriteState?>
) {
    // The load runs in the caller's scope, so cancelling that scope also cancels the load.
    scope.launch {
        loadAudioContentDetail(
            session = session,
            onRequireLogin = onRequireLogin,
            service = service,
            isLoading = isLoading,
            detail = detail,
            error = error,
            favoriteState = favoriteState
        )
    }
}

// While a loop is active it is stopped and main playback restarted; otherwise only word playback stops.
private fun stopOrRestartLoop(
    wordPlaybackController: MediaSubtitleWordPlaybackController,
    currentLoopIndex: MutableIntState,
    playbackController: AudioContentPlaybackController,
    loopStartMillis: MutableLongState,
    loopEndMillis: MutableLongState,
    loopRepeatCount: MutableIntState,
    loopMaxRepeats: MutableIntState,
    isLooping: MutableState<Boolean>,
    isPlaying: MutableState<Boolean>,
    isPaused: MutableState<Boolean>,
    playbackPosition: MutableState<Long>,
    playbackDuration: MutableState<Long>,
    presentationStyle: AudioContentDetailPresentationStyle
) {
    // Any non-negative index counts as an active loop. A negative index means no loop is running.
    if (currentLoopIndex.intValue >= 0) {
        stopLoop(
            playbackController,
            currentLoopIndex,
            loopStartMillis,
            loopEndMillis,
            loopRepeatCount,
            loopMaxRepeats,
            isLooping,
            isPlaying,
            isPaused,
            playbackPosition,
            playbackDuration,
            presentationStyle,
            restartMainPlayback = true
        )
    } else {
        // With no loop active, the main player is left untouched.
        wordPlaybackController.stop()
    }
}
