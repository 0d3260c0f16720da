/*
 * Drives subtitle-synchronised playback of one episode by reading and writing Compose state
 * holders that the caller owns and passes in. A sentence loop is described by shared state: the
 * active loop index (-1 when none), a millisecond range, a repeat count and limit, a waiting flag
 * and a boundary flag. playFromParagraph arms that state and starts playback at a paragraph.
 * handleLoopBoundary is called at the end of each pass; it either pauses and counts a repeat or
 * moves to the next sentence or stops. stopLoop resets every loop field and always ends in
 * syncLoopPlayback, so whole-episode looping is switched back on whenever no sentence loop remains
 * and the preferences allow it. Callers clear an old loop with stopLoop before arming a new one.
 */
package top.solriza.yyp.features.video

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController

/**
 * Each read/set helper below touches exactly one state holder, so a write schedules recomposition
 * of any composable that reads that same holder.
 */
private fun readPreferences(preferencesState: MutableState<VideoSubtitlePreferences>): VideoSubtitlePreferences = preferencesState.value

internal fun readQuery(querySource: MutableState<String>): String = querySource.value

private fun readNote(noteState: MutableState<String>): String = noteState.value

private fun readDetail(detailState: MutableState<VideoEpisodeDetail?>): VideoEpisodeDetail? = detailState.value

private fun readChecked(checkedState: MutableState<Boolean>): Boolean = checkedState.value

private fun setChecked(checkedState: MutableState<Boolean>, checked: Boolean) {
    checkedState.value = checked
}

private fun readLabel(labelState: MutableState<String>): String = labelState.value

private fun readSelectedIndex(indexState: MutableIntState): Int = indexState.intValue

private fun readFavoriteState(stateState: MutableState<VideoEpisodeFavoriteState?>): VideoEpisodeFavoriteState? = stateState.value

private fun readVisible(visibleState: MutableState<Boolean>): Boolean = visibleState.value

private fun setVisible(visibleState: MutableState<Boolean>, visible: Boolean) {
    visibleState.value = visible
}

private fun readExpanded(expandedState: MutableState<Boolean>): Boolean = expandedState.value

private fun setExpanded(expandedState: MutableState<Boolean>, expanded: Boolean) {
    expandedState.value = expanded
}

private fun readMessage(messageState: MutableState<String>): String = messageState.value

private fun readDismissed(dismissedState: MutableState<Boolean>): Boolean = dismissedState.value

private fun setDismissed(dismissedState: MutableState<Boolean>, dismissed: Boolean) {
    dismissedState.value = dismissed
}

private fun readPendingIndex(pendingIndexState: MutableIntState): Int = pendingIndexState.intValue

private fun readActiveIndex(activeIndexState: MutableIntState): Int = activeIndexState.intValue

private fun readRangeStart(rangeStartState: MutableLongState): Long = rangeStartState.longValue

private fun readRangeEnd(rangeEndState: MutableLongState): Long = rangeEndState.longValue

private fun readLoopCount(loopCountState: MutableIntState): Int = loopCountState.intValue

private fun readLoopLimit(loopLimitState: MutableIntState): Int = loopLimitState.intValue

private fun readLooping(loopingState: MutableState<Boolean>): Boolean = loopingState.value

private fun setLooping(loopingState: MutableState<Boolean>, looping: Boolean) {
    loopingState.value = looping
}

private fun setPreferences(preferencesState: MutableState<VideoSubtitlePreferences>, preferences: VideoSubtitlePreferences) {
    preferencesState.value = preferences
}

private fun setActiveIndex(activeIndexState: MutableIntState, index: Int) {
    activeIndexState.intValue = index
}

private fun setPendingIndex(pendingIndexState: MutableIntState, index: Int) {
    pendingIndexState.intValue = index
}

private fun setRangeStart(rangeStartState: MutableLongState, milliseconds: Long) {
    rangeStartState.longValue = milliseconds
}

private fun setRangeEnd(rangeEndState: MutableLongState, milliseconds: Long) {
    rangeEndState.longValue = milliseconds
}

private fun setLoopCount(loopCountState: MutableIntState, count: Int) {
    loopCountState.intValue = count
}

private fun setLoopLimit(loopLimitState: MutableIntState, limit: Int) {
    loopLimitState.intValue = limit
}

internal fun setMessage(messageState: MutableState<String>, message: String) {
    messageState.value = message
}

private fun readBoundaryHandled(boundaryHandledState: MutableState<Boolean>): Boolean = boundaryHandledState.value

private fun setBoundaryHandled(boundaryHandledState: MutableState<Boolean>, handled: Boolean) {
    boundaryHandledState.value = handled
}

// Whole-episode looping is only enabled while no single-sentence loop is active.
internal fun syncLoopPlayback(
    playbackController: VideoEpisodePlaybackController,
    detailState: MutableState<VideoEpisodeDetail?>,
    prefsState: MutableState<VideoSubtitlePreferences>,
    activeIndexState: MutableIntState,
    detail: VideoEpisodeDetail? = readDetail(detailState),
    preferences: VideoSubtitlePreferences = readPreferences(prefsState),
    suppressLoop: Boolean = readActiveIndex(activeIndexState) >= 0
) {
    // The defaults are evaluated at call time, so omitted arguments reflect current state; a null
    // detail yields false. Example: playable detail, loopPlayback on, active index 3 gives
    // suppressLoop true and shouldLoop false.
    val shouldLoop = detail?.isPlayable == true && preferences.loopPlayback && !suppressLoop
    // The controller is reconfigured on every call, even when the result is unchanged.
    playbackController.configureLoopPlayback(shouldLoop)
}

internal fun updatePreferences(
    preferencesStore: VideoEpisodeSettingsStore,
    prefsSource: MutableState<VideoSubtitlePreferences>,
    playbackController: VideoEpisodePlaybackController,
    detailSource: MutableState<VideoEpisodeDetail?>,
    activeIndexState: MutableIntState,
    preferences: VideoSubtitlePreferences
) {
    // Normalizing first keeps the in-memory state and the saved copy identical.
    val normalized = preferences.normalized()
    setPreferences(prefsSource, normalized)
    preferencesStore.saveSubtitlePreferences(normalized)
    // suppressLoop still comes from the active index, so a running sentence loop keeps episode
    // looping off even when the new preferences enable it.
    syncLoopPlayback(playbackController, detailSource, prefsSource, activeIndexState, preferences = normalized)
}

internal fun stopLoop(
    playbackController: VideoEpisodePlaybackController,
    activeIndexState: MutableIntState,
    rangeStartState: MutableLongState,
    rangeEndState: MutableLongState,
    loopCountState: MutableIntState,
    loopLimitState: MutableIntState,
    loopingState: MutableState<Boolean>,
    boundaryHandledState: MutableState<Boolean>,
    detailSource: MutableState<VideoEpisodeDetail?>,
    prefsSource: MutableState<VideoSubtitlePreferences>,
    pausePlayback: Boolean
) {
    // Callers that immediately start new playback pass false, so playback is not paused before it
    // restarts.
    if (pausePlayback) {
        playbackController.pause()
    }
    // -1 is the no-loop sentinel; handleLoopBoundary returns early for any negative index.
    setActiveIndex(activeIndexState, -1)
    // The range, counters and both flags return to zero/false so a later loop cannot inherit a
    // stale count or waiting state.
    setRangeStart(rangeStartState, 0L)
    setRangeEnd(rangeEndState, 0L)
    setLoopCount(loopCountState, 0)
    setLoopLimit(loopLimitState, 0)
    setLooping(loopingState, false)
    setBoundaryHandled(boundaryHandledState, false)
    // suppressLoop is forced false because the active index was just cleared; episode looping
    // resumes only if the detail is playable and loopPlayback is set.
    syncLoopPlayback(
        playbackController = playbackController,
        detailState = detailSource,
        prefsState = prefsSource,
        activeIndexState = activeIndexState,
        suppressLoop = false
    )
}

internal fun playFromParagraph(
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
    explicitIndex: Int
) {
    // With no detail loaded nothing is changed, not even word playback.
    val currentDetail = readDetail(detail) ?: return
    // Word playback stops before the VIP and playability checks, so it also stops when those
    // checks return early.
    wordPlayback.stop()
    // On these early returns the existing sentence loop state is left as it was.
    if (currentDetail.needVip) {
        onRequireVip()
        return
    }
    if (!currentDetail.isPlayable) {
        setMessage(noticeText, AppStrings.get(R.string.media_b4a703984efc))
        return
    }
    // An out-of-range index, negative ones included, returns silently with only word playback
    // stopped.
    val segment = currentDetail.article.getOrNull(explicitIndex) ?: return
    // Selecting the paragraph that is already looping acts as a toggle: the loop is cleared and
    // playback paused, with no restart.
    if (readActiveIndex(loopParagraphIndex) == explicitIndex) {
        stopLoop(
            playbackController = playback,
            activeIndexState = loopParagraphIndex,
            rangeStartState = loopStartMilliseconds,
            rangeEndState = loopEndMilliseconds,
            loopCountState = currentLoop,
            loopLimitState = totalLoops,
            loopingState = waitingForLoop,
            boundaryHandledState = loopHasEnteredRange,
            detailSource = detail,
            prefsSource = preferences,
            pausePlayback = true
        )
        return
    }
    // Any other loop is cleared without pausing, because playback restarts at the new paragraph
    // below.
    stopLoop(
        playbackController = playback,
        activeIndexState = loopParagraphIndex,
        rangeStartState = loopStartMilliseconds,
        rangeEndState = loopEndMilliseconds,
        loopCountState = currentLoop,
        loopLimitState = totalLoops,
        loopingState = waitingForLoop,
        boundaryHandledState = loopHasEnteredRange,
        detailSource = detail,
        prefsSource = preferences,
        pausePlayback = false
    )
    // The pending index is recorded even for a paragraph without a playback range.
    setPendingIndex(activeParagraphIndex, explicitIndex)
    // Only paragraphs with a range arm a sentence loop; others just play from their start with no
    // loop.
    if (segment.hasPlaybackRange) {
        setActiveIndex(loopParagraphIndex, explicitIndex)
        setRangeStart(loopStartMilliseconds, segment.startMilliseconds)
        setRangeEnd(loopEndMilliseconds, segment.endMilliseconds)
        // The pass about to start counts as the first. With singleLoopCount 3, boundaries at
        // counts 1 and 2 pause and count a repeat, and at 3 the loop advances or stops, giving
        // three passes.
        setLoopCount(currentLoop, 1)
        // Preferences are normalized again here, so the limit is read from normalized values even
        // if the stored state was not normalized.
        setLoopLimit(totalLoops, readPreferences(preferences).normalized().singleLoopCount)
        setBoundaryHandled(loopHasEnteredRange, false)
    }
    // Episode looping is suppressed for this start even when no loop was armed because the
    // paragraph has no range.
    syncLoopPlayback(
        playbackController = playback,
        detailState = detail,
        prefsState = preferences,
        activeIndexState = loopParagraphIndex,
        suppressLoop = true
    )
    playback.playFrom(
        mediaUrl = currentDetail.playableSource,
        fallbackMediaUrl = currentDetail.fallbackAudioSource,
        audioOnly = currentDetail.isAudioOnly,
        durationHintMilliseconds = currentDetail.durationMilliseconds,
        startMilliseconds = segment.startMilliseconds.coerceAtLeast(0L)
    )
}

/**
 * Unlike playFromParagraph this makes no VIP check, quietly ignores paragraphs without a range or
 * unplayable detail, and clears any loop without arming a new one.
 */
private fun seekToParagraph(
    wordPlaybackController: MediaSubtitleWordPlaybackController,
    playbackController: VideoEpisodePlaybackController,
    detailSource: MutableState<VideoEpisodeDetail?>,
    activeIndexState: MutableIntState,
    rangeStartState: MutableLongState,
    rangeEndState: MutableLongState,
    loopCountState: MutableIntState,
    loopLimitState: MutableIntState,
    loopingState: MutableState<Boolean>,
    boundaryHandledState: MutableState<Boolean>,
    prefsState: MutableState<VideoSubtitlePreferences>,
    index: Int
) {
    val detail = readDetail(detailSource) ?: return
    val segment = detail.article.getOrNull(index) ?: return
    if (!segment.hasPlaybackRange || !detail.isPlayable) {
        return
    }
    // Word playback is stopped only once the seek is known to go ahead.
    wordPlaybackController.stop()
    stopLoop(
        playbackController = playbackController,
        activeIndexState = activeIndexState,
        rangeStartState = rangeStartState,
        rangeEndState = rangeEndState,
        loopCountState = loopCountState,
        loopLimitState = loopLimitState,
        loopingState = loopingState,
        boundaryHandledState = boundaryHandledState,
        detailSource = detailSource,
        prefsSource = prefsState,
        pausePlayback = false
    )
    // The start time is not clamped here; only paragraphs with a playback range reach this call.
    playbackController.playFrom(
        mediaUrl = detail.playableSource,
        fallbackMediaUrl = detail.fallbackAudioSource,
        audioOnly = detail.isAudioOnly,
        durationHintMilliseconds = detail.durationMilliseconds,
        startMilliseconds = segment.startMilliseconds
    )
}

private fun nextPlayableParagraphIndex(
    detailSource: MutableState<VideoEpisodeDetail?>,
    index: Int
): Int {
    val detail = readDetail(detailSource) ?: return -1
    // withIndex comes before drop, so the index returned is the paragraph's position in the whole
    // article. Example: ranges at 0, 2 and 5 with index 2 gives 5; index 5 gives -1. A missing
    // detail also gives -1.
    return detail.article.asSequence().withIndex().drop(index + 1).firstOrNull { candidate ->
        candidate.value.hasPlaybackRange
    }?.index ?: -1
}

// Called when a sentence loop reaches its end: replays it until the loop limit is hit,
// then moves to the next sentence (if enabled) or stops the loop.
internal fun handleLoopBoundary(
    playback: VideoEpisodePlaybackController,
    loopParagraphIndexState: MutableIntState,
    waitingForLoopState: MutableState<Boolean>,
    currentLoopState: MutableIntState,
    totalLoopsState: MutableIntState,
    preferencesState: MutableState<VideoSubtitlePreferences>,
    detailState: MutableState<VideoEpisodeDetail?>,
    wordPlayback: MediaSubtitleWordPlaybackController,
    onRequireVip: () -> Unit,
    noticeTextState: MutableState<String>,
    loopStartState: MutableLongState,
    loopEndState: MutableLongState,
    loopHasEnteredRangeState: MutableState<Boolean>,
    activeParagraphIndexState: MutableIntState
) {
    // While the waiting flag is set, more boundary signals are ignored, so one paused boundary
    // cannot be counted twice.
    if (readActiveIndex(loopParagraphIndexState) < 0 || readLooping(waitingForLoopState)) {
        return
    }
    // The limit is reached when the count equals or passes it; a limit of 0 or 1 ends the loop at
    // the first boundary.
    if (readLoopCount(currentLoopState) >= readLoopLimit(totalLoopsState)) {
        // With auto-advance off the index is -1, which leads to stopLoop with a pause.
        val nextPlayableIndex = if (readPreferences(preferencesState).normalized().autoPlayNextSentence) {
            nextPlayableParagraphIndex(detailState, readActiveIndex(loopParagraphIndexState))
        } else {
            -1
        }
        if (nextPlayableIndex >= 0) {
            // playFromParagraph clears this loop and arms the next paragraph with its count reset
            // to 1.
            playFromParagraph(
                wordPlayback = wordPlayback,
                onRequireVip = onRequireVip,
                playback = playback,
                detail = detailState,
                noticeText = noticeTextState,
                loopParagraphIndex = loopParagraphIndexState,
                loopStartMilliseconds = loopStartState,
                loopEndMilliseconds = loopEndState,
                currentLoop = currentLoopState,
                totalLoops = totalLoopsState,
                waitingForLoop = waitingForLoopState,
                loopHasEnteredRange = loopHasEnteredRangeState,
                preferences = preferencesState,
                activeParagraphIndex = activeParagraphIndexState,
                explicitIndex = nextPlayableIndex
            )
            return
        }
        stopLoop(
            playbackController = playback,
            activeIndexState = loopParagraphIndexState,
            rangeStartState = loopStartState,
            rangeEndState = loopEndState,
            loopCountState = currentLoopState,
            loopLimitState = totalLoopsState,
            loopingState = waitingForLoopState,
            boundaryHandledState = loopHasEnteredRangeState,
            detailSource = detailState,
            prefsSource = preferencesState,
            pausePlayback = true
        )
        return
    }
    // The range is not seeked back here; playback pauses, one repeat is counted and waiting is
    // set, which blocks further counting until stopLoop or other code clears the flag.
    playback.pause()
    setLoopCount(currentLoopState, readLoopCount(currentLoopState) + 1)
    setLooping(waitingForLoopState, true)
    // Clearing the boundary flag lets the next entry into the range be tracked afresh for the
    // repeat.
    setBoundaryHandled(loopHasEnteredRangeState, false)
}

internal fun togglePlayback(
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
    noticeText: MutableState<String>
) {
    val currentDetail = readDetail(detail) ?: return
    wordPlayback.stop()
    // Any sentence loop is cleared without pausing before the VIP and playability checks, so the
    // toggle always acts on the whole episode with episode looping re-synced.
    stopLoop(
        playbackController = playback,
        activeIndexState = loopParagraphIndex,
        rangeStartState = loopStartMilliseconds,
        rangeEndState = loopEndMilliseconds,
        loopCountState = currentLoop,
        loopLimitState = totalLoops,
        loopingState = waitingForLoop,
        boundaryHandledState = loopHasEnteredRange,
        detailSource = detail,
        prefsSource = preferences,
        pausePlayback = false
    )
    if (currentDetail.needVip) {
        onRequireVip()
        return
    }
    if (!currentDetail.isPlayable) {
        setMessage(noticeText, AppStrings.get(R.string.media_b4a703984efc))
        return
    }
    // The media sources are passed on every toggle; the controller decides whether this starts,
    // resumes or pauses.
    playback.toggle(
        mediaUrl = currentDetail.playableSource,
        fallbackMediaUrl = currentDetail.fallbackAudioSource,
        audioOnly = currentDetail.isAudioOnly,
        durationHintMilliseconds = currentDetail.durationMilliseconds
    )
}

internal fun playWord(
    wordPlaybackController: MediaSubtitleWordPlaybackController,
    word: VideoSubtitleWord
) {
    // The blank check uses primaryPinyin, but playback below is given the word's pinyin field.
    if (word.primaryPinyin.isBlank()) {
        return
    }
    wordPlaybackController.play(word.id, word.pinyin, 1)
}
