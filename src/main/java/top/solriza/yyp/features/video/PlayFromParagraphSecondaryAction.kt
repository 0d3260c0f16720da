/*
 * Builds the secondary handler for a subtitle paragraph. Its body matches playFromParagraphAction
 * exactly: it passes the index as explicitIndex to playFromParagraph along with the same playback,
 * loop, preference and notice holders. Because the two bodies are the same, any change to the
 * arguments of playFromParagraph has to be made in both factories.
 */
package top.solriza.yyp.features.video

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController

/**
 * wordPlayback, onRequireVip and playback are fixed at creation, while the MutableState holders
 * are read through on each call, so a replaced holder instance needs a new handler.
 */
internal fun playFromParagraphSecondaryAction(
    wordPlayback: MediaSubtitleWordPlaybackController,
    onRequireVip: () -> Unit,
    playback: VideoEpisodePlaybackController,
    detail: MutableState<VideoEpisodeDetail?>,
    noticeText: MutableState<String>,
    loopParagraphIndex: MutableIntState,
    loopStartMilliseconds: MutableLongState,
    loopEndMilliseconds: MutableLongState,
    currentLoop: MutableIntState,
    totalLoops: MutableIntState,
    waitingForLoop: MutableState<Boolean>,
    loopHasEnteredRange: MutableState<Boolean>,
    preferences: MutableState<VideoSubtitlePreferences>,
    activeParagraphIndex: MutableIntState,
): (Int) -> Unit = { index ->
    playFromParagraph(
        wordPlayback = wordPlayback,
        onRequireVip = onRequireVip,
        playback = playback,
        detail = detail,
        noticeText = noticeText,
        loopParagraphIndex = loopParagraphIndex,
        loopStartMilliseconds = loopStartMilliseconds,
        loopEndMilliseconds = loopEndMilliseconds,
        currentLoop = currentLoop,
        totalLoops = totalLoops,
        waitingForLoop = waitingForLoop,
        loopHasEnteredRange = loopHasEnteredRange,
        preferences = preferences,
        activeParagraphIndex = activeParagraphIndex,
        explicitIndex = index,
    )
}
