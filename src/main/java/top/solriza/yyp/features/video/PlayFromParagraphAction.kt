/*
 * Builds the click handler for a subtitle paragraph: the returned lambda takes a paragraph index
 * and hands it to playFromParagraph as explicitIndex, together with every playback, loop,
 * preference and notice holder the handler was built with. The holders are captured as references,
 * so each call sees their current values rather than the values at creation time.
 */
package top.solriza.yyp.features.video

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController

/**
 * Only the index changes from call to call. Everything else is fixed when the handler is created,
 * so rebuild it if a holder instance itself is replaced.
 */
internal fun playFromParagraphAction(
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
