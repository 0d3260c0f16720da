/*
 * Delayed auto-play step that runs after the pager settles. It rechecks the conditions after the
 * wait and then hands the paragraph to playOriginal. On success it clears
 * scheduledAutoPlayJobState; any early return leaves that slot as it was.
 */
package top.solriza.yyp.features.audio

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController

// Waits briefly after the pager settles, then plays the original paragraph if the page is unchanged and the user is idle.
internal suspend fun autoPlayOriginalAfterDelay(
    pagerState: PagerState,
    settledPage: Int,
    recording: AudioContentShadowingRecordingController,
    displayParagraphs: List<AudioSubtitleParagraph>,
    detailState: MutableState<AudioContentDetail?>,
    showSettingsState: MutableState<Boolean>,
    playback: AudioContentPlaybackController,
    wordPlayback: MediaSubtitleWordPlaybackController,
    scheduledAutoPlayJobState: MutableState<Job?>,
    activeOriginalParagraphKeyState: MutableState<String?>
) {
    // delay is cancellable, so cancelling the coroutine during these 320 ms ends it before any
    // check runs.
    delay(320L)
    // The detail is read after the wait so the newest value is used, and a null detail aborts.
    val latestDetail = detailState.value ?: return
    // Comparing the live settledPage with the captured one skips playback if the user swiped
    // during the delay.
    if (pagerState.settledPage != settledPage || recording.isRecording || showSettingsState.value) {
        return
    }
    // A page index beyond the paragraph list returns quietly.
    val paragraph = displayParagraphs.getOrNull(settledPage) ?: return
    playOriginal(
        playback = playback,
        wordPlayback = wordPlayback,
        recording = recording,
        scheduledAutoPlayJobState = scheduledAutoPlayJobState,
        activeOriginalParagraphKeyState = activeOriginalParagraphKeyState,
        paragraph = paragraph,
        detail = latestDetail,
        paragraphIndex = settledPage
    )
    // This line is reached only after playOriginal returns.
    scheduledAutoPlayJobState.value = null
}
