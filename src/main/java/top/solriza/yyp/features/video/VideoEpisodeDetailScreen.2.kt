package top.solriza.yyp.features.video

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController

private fun readPreferences(preferencesState: MutableState<VideoSubtitlePreferences>): VideoSubtitlePreferences = preferencesState.value

private fun readQuery(querySource: MutableState<String>): String = querySource.value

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

private fun readBoundaryHandled(boundaryHandledState: MutableState<Boolean>): Boolean = boundaryHandledState.value

private fun setBoundaryHandled(boundaryHandledState: MutableState<Boolean>, handled: Boolean) {
    boundaryHandledState.value = handled
}

// Whole-episode looping is only enabled while no single-sentence loop is active.
private fun syncLoopPlayback(
    playbackController: VideoEpisodePlaybackController,
    detailState: MutableState<VideoEpisodeDetail?>,
    prefsState: MutableState<VideoSubtitlePreferences>,
    activeIndexState: MutableIntState,
    detail: VideoEpisodeDetail? = readDetail(detailState),
    preferences: VideoSubtitlePreferences = readPreferences(prefsState),
    suppressLoop: Boolean = readActiveIndex(activeIndexState) >= 0
) {
    // A null detail counts as not playable, so the whole-episode loop is turned off until a detail
    // is loaded.
    val shouldLoop = detail?.isPlayable == true && preferences.loopPlayback && !suppressLoop
    playbackController.configureLoopPlayback(shouldLoop)
}

private fun updatePreferences(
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
    // The state is set before this sync, and the normalized value is passed so the loop decision
    // uses exactly what was stored.
    syncLoopPlayback(playbackController, detailSource, prefsSource, activeIndexState, preferences = normalized)
}

private fun stopLoop(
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
    if (pausePlayback) {
        playbackController.pause()
    }
    // An active index of -1 marks "no sentence loop"; syncLoopPlayback and handleLoopBoundary both
    // rely on it.
    setActiveIndex(activeIndexState, -1)
    setRangeStart(rangeStartState, 0L)
    setRangeEnd(rangeEndState, 0L)
    setLoopCount(loopCountState, 0)
    setLoopLimit(loopLimitState, 0)
    setLooping(loopingState, false)
    setBoundaryHandled(boundaryHandledState, false)
    // The active index has just been cleared, so the whole-episode loop returns to whatever the
    // preferences say.
    syncLoopPlayback(
        playbackController = playbackController,
        detailState = detailSource,
        prefsState = prefsSource,
        activeIndexState = activeIndexState,
        suppressLoop = false
    )
}

private fun playFromParagraph(
    wordPlaybackController: MediaSubtitleWordPlaybackController,
    onRequireVip: () -> Unit,
    playbackController: VideoEpisodePlaybackController,
    detailSource: MutableState<VideoEpisodeDetail?>,
    messageSource: MutableState<String>,
    activeIndexState: MutableIntState,
    rangeStartState: MutableLongState,
    rangeEndState: MutableLongState,
    loopCountState: MutableIntState,
    loopLimitState: MutableIntState,
    loopingState: MutableState<Boolean>,
    boundaryHandledState: MutableState<Boolean>,
    prefsState: MutableState<VideoSubtitlePreferences>,
    pendingIndexState: MutableIntState,
    index: Int
) {
    val detail = readDetail(detailSource) ?: return
    // Word audio stops before the VIP and playable checks, so it stops even when the paragraph
    // cannot play.
    wordPlaybackController.stop()
    if (detail.needVip) {
        onRequireVip()
        return
    }
    if (!detail.isPlayable) {
        setMessage(messageSource, AppStrings.get(R.string.media_b4a703984efc))
        return
    }
    val segment = detail.article.getOrNull(index) ?: return
    // Tapping the sentence that is already looping turns the loop off and pauses instead of
    // restarting it.
    if (readActiveIndex(activeIndexState) == index) {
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
            pausePlayback = true
        )
        return
    }
    // The previous loop is cleared without pausing because playback restarts at once below.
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
    setPendingIndex(pendingIndexState, index)
    // A segment without a playback range still plays from its start, but gets no sentence loop;
    // the active index stays -1.
    if (segment.hasPlaybackRange) {
        setActiveIndex(activeIndexState, index)
        setRangeStart(rangeStartState, segment.startMilliseconds)
        setRangeEnd(rangeEndState, segment.endMilliseconds)
        // The count starts at 1 because the pass about to play is the first one.
        setLoopCount(loopCountState, 1)
        setLoopLimit(loopLimitState, readPreferences(prefsState).normalized().singleLoopCount)
        setBoundaryHandled(boundaryHandledState, false)
    }
    // suppressLoop is passed as true even when no sentence loop was set, so the whole-episode loop
    // is off for any play started from a paragraph.
    syncLoopPlayback(
        playbackController = playbackController,
        detailState = detailSource,
        prefsState = prefsState,
        activeIndexState = activeIndexState,
        suppressLoop = true
    )
    playbackController.playFrom(
        videoUrl = detail.playableSource,
        audioUrl = detail.fallbackAudioSource,
        isAudioOnlySource = detail.isAudioOnly,
        fallbackDurationMilliseconds = detail.durationMilliseconds,
        startMilliseconds = segment.startMilliseconds.coerceAtLeast(0L)
    )
}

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
    // Segments without a range, or an unplayable detail, are ignored with no message and no VIP
    // prompt.
    if (!segment.hasPlaybackRange || !detail.isPlayable) {
        return
    }
    wordPlaybackController.stop()
    // A seek ends any sentence loop and restores the whole-episode loop setting; it starts no new
    // loop.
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
    playbackController.playFrom(
        videoUrl = detail.playableSource,
        audioUrl = detail.fallbackAudioSource,
        isAudioOnlySource = detail.isAudioOnly,
        fallbackDurationMilliseconds = detail.durationMilliseconds,
        startMilliseconds = segment.startMilliseconds
    )
}

private fun nextPlayableParagraphIndex(
    detailSource: MutableState<VideoEpisodeDetail?>,
    index: Int
): Int {
    val detail = readDetail(detailSource) ?: return -1
    // Searching starts after the given index. With ranged segments at 0, 2 and 5 and index 2, the
    // result is 5; with none after it, or no detail, the result is -1.
    return detail.article.asSequence().withIndex().drop(index + 1).firstOrNull { candidate ->
        candidate.value.hasPlaybackRange
    }?.index ?: -1
}

// Called when a sentence loop reaches its end: replays it until the loop limit is hit,
// then moves to the next sentence (if enabled) or stops the loop.
private fun handleLoopBoundary(
    playbackController: VideoEpisodePlaybackController,
    activeIndexState: MutableIntState,
    loopingState: MutableState<Boolean>,
    loopCountState: MutableIntState,
    loopLimitState: MutableIntState,
    prefsState: MutableState<VideoSubtitlePreferences>,
    detailSource: MutableState<VideoEpisodeDetail?>,
    wordPlaybackController: MediaSubtitleWordPlaybackController,
    onRequireVip: () -> Unit,
    messageSource: MutableState<String>,
    rangeStartState: MutableLongState,
    rangeEndState: MutableLongState,
    boundaryHandledState: MutableState<Boolean>,
    pendingIndexState: MutableIntState
) {
    // Boundaries are ignored when no sentence loop is active, or while a replay is already pending
    // (looping is true), so repeated boundary reports count only once.
    if (readActiveIndex(activeIndexState) < 0 || readLooping(loopingState)) {
        return
    }
    // With a limit of 3 the count goes 1 → 2 → 3 over three boundaries, so the sentence plays
    // three times in all before this branch advances or stops.
    if (readLoopCount(loopCountState) >= readLoopLimit(loopLimitState)) {
        val nextPlayableIndex = if (readPreferences(prefsState).normalized().autoPlayNextSentence) {
            nextPlayableParagraphIndex(detailSource, readActiveIndex(activeIndexState))
        } else {
            -1
        }
        // The next index always differs from the active one, so playFromParagraph starts a fresh
        // loop with count 1 instead of taking its toggle-off path.
        if (nextPlayableIndex >= 0) {
            playFromParagraph(
                wordPlaybackController = wordPlaybackController,
                onRequireVip = onRequireVip,
                playbackController = playbackController,
                detailSource = detailSource,
                messageSource = messageSource,
                activeIndexState = activeIndexState,
                rangeStartState = rangeStartState,
                rangeEndState = rangeEndState,
                loopCountState = loopCountState,
                loopLimitState = loopLimitState,
                loopingState = loopingState,
                boundaryHandledState = boundaryHandledState,
                prefsState = prefsState,
                pendingIndexState = pendingIndexState,
                index = nextPlayableIndex
            )
            return
        }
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
            pausePlayback = true
        )
        return
    }
    // Pausing and raising the looping flag hands the replay off; the count rises before the
    // replay, so the current pass is already counted.
    playbackController.pause()
    setLoopCount(loopCountState, readLoopCount(loopCountState) + 1)
    setLooping(loopingState, true)
    setBoundaryHandled(boundaryHandledState, false)
}

private fun togglePlayback(
    wordPlaybackController: MediaSubtitleWordPlaybackController,
    onRequireVip: () -> Unit,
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
    messageSource: MutableState<String>
) {
    val detail = readDetail(detailSource) ?: return
    wordPlaybackController.stop()
    // The sentence loop is cleared before the VIP and playable checks, so even a blocked toggle
    // drops it.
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
    if (detail.needVip) {
        onRequireVip()
        return
    }
    if (!detail.isPlayable) {
        setMessage(messageSource, AppStrings.get(R.string.media_b4a703984efc))
        return
    }
    playbackController.toggle(
        videoUrl = detail.playableSource,
        audioUrl = detail.fallbackAudioSource,
        isAudioOnlySource = detail.isAudioOnly,
        fallbackDurationMilliseconds = detail.durationMilliseconds
    )
}

private fun playWord(
    wordPlaybackController: MediaSubtitleWordPlaybackController,
    word: VideoSubtitleWord
) {
    // Words with a blank primary pinyin are skipped, even though the full pinyin is what gets
    // played.
    if (word.primaryPinyin.isBlank()) {
        return
    }
    wordPlaybackController.play(word.id, word.pinyin, 1)
}
