/*
 * Builds the play/pause handler: the returned no-argument lambda calls togglePlayback with the
 * word player, the VIP callback, the episode playback controller and the shared loop, preference
 * and notice holders. Unlike the paragraph actions, it takes no index and passes no
 * activeParagraphIndex, so togglePlayback works only from the state in the holders it receives.
 */
package top.solriza.yyp.features.video

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController

/**
 * Pass the same loop holder instances that the paragraph actions receive, so that all handlers
 * share one loop state.
 */
internal fun togglePlaybackAction(
    wordPlayback: MediaSubtitleWordPlaybackController,
    onRequireVip: () -> Unit,
    playback: VideoEpisodePlaybackController,
    detail: MutableState<VideoEpisodeDetail?>,
    loopParagraphIndex: MutableIntState,
    loopStartMilliseconds: MutableLongState,
    loopEndMilliseconds: MutableLongState,
    currentLoop: MutableIntState,
    totalLoops: MutableIntState,
    waitingForLoop: MutableState<Boolean>,
    loopHasEnteredRange: MutableState<Boolean>,
    preferences: MutableState<VideoSubtitlePreferences>,
    noticeText: MutableState<String>,
): () -> Unit = {
    togglePlayback(
        wordPlayback = wordPlayback,
        onRequireVip = onRequireVip,
        playback = playback,
        detail = detail,
        loopParagraphIndex = loopParagraphIndex,
        loopStartMilliseconds = loopStartMilliseconds,
        loopEndMilliseconds = loopEndMilliseconds,
        currentLoop = currentLoop,
        totalLoops = totalLoops,
        waitingForLoop = waitingForLoop,
        loopHasEnteredRange = loopHasEnteredRange,
        preferences = preferences,
        noticeText = noticeText,
    )
}
