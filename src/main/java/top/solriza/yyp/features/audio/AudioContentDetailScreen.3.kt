/*
 * Drives per-paragraph playback for an audio detail screen, keeping all of its state in Compose
 * state objects that the caller passes in. A paragraph loop is described by activeIndexState (-1
 * when idle), a millisecond range, loopCount measured against loopLimit, and the boundaryPaused
 * and suppressed flags. stopLoop resets all of these, playFromParagraph sets them up when a
 * paragraph has a playback range, and handleLoopBoundary decides what happens at the end of the
 * range. Starting, stopping and preference changes all finish in syncLoopPlayback, and
 * pendingIndexState records the last paragraph started or sought so the play buttons can highlight
 * it when no loop is set up.
 */
package top.solriza.yyp.features.audio

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController

/**
 * These accessors only read or write the wrapped value and add no checks, so every rule about
 * valid values lives in the functions further down.
 */
private fun readPreferencesScope(state: MutableState<AudioSubtitlePreferencesScope>): AudioSubtitlePreferencesScope =
    state.value

private fun readPreferences(state: MutableState<AudioSubtitlePreferences>): AudioSubtitlePreferences =
    state.value

private fun writePreferences(state: MutableState<AudioSubtitlePreferences>, preferences: AudioSubtitlePreferences) {
    state.value = preferences
}

private fun readDirectReadPoetry(state: MutableState<Boolean>): Boolean =
    state.value

private fun writeDirectReadPoetry(state: MutableState<Boolean>, enabled: Boolean) {
    state.value = enabled
}

private fun readDetail(state: MutableState<AudioContentDetail?>): AudioContentDetail? =
    state.value

private fun readLoading(state: MutableState<Boolean>): Boolean =
    state.value

private fun writeLoading(state: MutableState<Boolean>, loading: Boolean) {
    state.value = loading
}

private fun readText(state: MutableState<String>): String =
    state.value

private fun readFocusedIndex(state: MutableIntState): Int =
    state.intValue

private fun readFavoriteState(state: MutableState<AudioContentFavoriteState>): AudioContentFavoriteState =
    state.value

private fun readShowSettings(state: MutableState<Boolean>): Boolean =
    state.value

private fun writeShowSettings(state: MutableState<Boolean>, show: Boolean) {
    state.value = show
}

private fun readShowSheet(state: MutableState<Boolean>): Boolean =
    state.value

private fun writeShowSheet(state: MutableState<Boolean>, show: Boolean) {
    state.value = show
}

private fun readMessage(state: MutableState<String>): String =
    state.value

private fun writeMessage(state: MutableState<String>, message: String) {
    state.value = message
}

private fun readBlocked(state: MutableState<Boolean>): Boolean =
    state.value

fun writeBlocked(state: MutableState<Boolean>, blocked: Boolean) {
    state.value = blocked
}

private fun readPendingIndex(state: MutableIntState): Int =
    state.intValue

private fun writePendingIndex(state: MutableIntState, index: Int) {
    state.intValue = index
}

/**
 * An active index of -1 marks that no paragraph loop is set up. Every check below tests for a
 * value below zero rather than for exactly -1.
 */
private fun readActiveIndex(state: MutableIntState): Int =
    state.intValue

private fun writeActiveIndex(state: MutableIntState, index: Int) {
    state.intValue = index
}

private fun readRangeStart(state: MutableLongState): Long =
    state.longValue

private fun writeRangeStart(state: MutableLongState, milliseconds: Long) {
    state.longValue = milliseconds
}

private fun readRangeEnd(state: MutableLongState): Long =
    state.longValue

private fun writeRangeEnd(state: MutableLongState, milliseconds: Long) {
    state.longValue = milliseconds
}

/**
 * The loop count includes the pass that is currently playing. It is compared against the loop
 * limit in handleLoopBoundary.
 */
private fun readLoopCount(state: MutableIntState): Int =
    state.intValue

private fun writeLoopCount(state: MutableIntState, count: Int) {
    state.intValue = count
}

private fun readLoopLimit(state: MutableIntState): Int =
    state.intValue

private fun writeLoopLimit(state: MutableIntState, limit: Int) {
    state.intValue = limit
}

/**
 * While this flag is true, handleLoopBoundary ignores further boundary events, and playWord falls
 * back to a single repeat.
 */
private fun writeBoundaryPaused(state: MutableState<Boolean>, paused: Boolean) {
    state.value = paused
}

private fun readBoundaryPaused(state: MutableState<Boolean>): Boolean =
    state.value

private fun writeSuppressed(state: MutableState<Boolean>, suppressed: Boolean) {
    state.value = suppressed
}

private fun readSuppressed(state: MutableState<Boolean>): Boolean =
    state.value

// Whole-media looping stays off while a single paragraph loop is active.
internal fun syncLoopPlayback(
    audioController: AudioContentPlaybackController,
    detailState: MutableState<AudioContentDetail?>,
    preferencesState: MutableState<AudioSubtitlePreferences>,
    directReadState: MutableState<Boolean>,
    activeIndexState: MutableIntState,
    style: AudioContentDetailPresentationStyle,
    detail: AudioContentDetail? = readDetail(detailState),
    preferences: AudioSubtitlePreferences = readPreferences(preferencesState),
    directReadPoetry: Boolean = readDirectReadPoetry(directReadState),
    suppressLoop: Boolean = readActiveIndex(activeIndexState) >= 0
) {
    // The default suppressLoop reads the active index, but callers may override it. For example, a
    // playable detail with loopPlayback on and an active index of 2 gives suppressLoop true, so
    // shouldLoop is false and whole-media looping is off.
    val shouldLoop = detail?.isPlayable == true &&
        preferences.loopPlayback &&
        !suppressLoop
    // configureLoopPlayback is called even when shouldLoop is false, so a loop that was enabled
    // earlier gets switched off. The start offset falls back to 0 when no detail is loaded.
    audioController.configureLoopPlayback(
        shouldLoop,
        detail?.let {
            audioWholeMediaLoopStartMilliseconds(it, style, directReadPoetry)
        } ?: 0L
    )
}

internal fun updatePreferences(
    store: AudioContentSettingsStore,
    preferencesState: MutableState<AudioSubtitlePreferences>,
    scopeState: MutableState<AudioSubtitlePreferencesScope>,
    controller: AudioContentPlaybackController,
    detailState: MutableState<AudioContentDetail?>,
    directReadState: MutableState<Boolean>,
    activeIndexState: MutableIntState,
    style: AudioContentDetailPresentationStyle,
    preferences: AudioSubtitlePreferences
) {
    // The preferences are normalized once, so the state, the saved copy and the loop decision all
    // use identical values. The save uses whatever scope scopeState currently holds.
    val normalized = preferences.normalized()
    writePreferences(preferencesState, normalized)
    store.saveSubtitlePreferences(normalized, readPreferencesScope(scopeState))
    // The normalized preferences are passed explicitly, so the loop decision uses this value
    // directly instead of reading it back from the state.
    syncLoopPlayback(
        audioController = controller,
        detailState = detailState,
        preferencesState = preferencesState,
        directReadState = directReadState,
        activeIndexState = activeIndexState,
        style = style,
        preferences = normalized
    )
}

internal fun updateDirectReadPoetry(
    store: AudioContentSettingsStore,
    directReadState: MutableState<Boolean>,
    controller: AudioContentPlaybackController,
    detailState: MutableState<AudioContentDetail?>,
    preferencesState: MutableState<AudioSubtitlePreferences>,
    activeIndexState: MutableIntState,
    style: AudioContentDetailPresentationStyle,
    directReadPoetry: Boolean
) {
    // The state is written before the save and the sync, so the UI reflects the new flag even
    // though the sync receives it as an argument.
    writeDirectReadPoetry(directReadState, directReadPoetry)
    store.saveDirectReadPoetry(directReadPoetry)
    syncLoopPlayback(
        audioController = controller,
        detailState = detailState,
        preferencesState = preferencesState,
        directReadState = directReadState,
        activeIndexState = activeIndexState,
        style = style,
        directReadPoetry = directReadPoetry
    )
}

internal fun stopLoop(
    audioController: AudioContentPlaybackController,
    activeIndexState: MutableIntState,
    rangeStartState: MutableLongState,
    rangeEndState: MutableLongState,
    loopCountState: MutableIntState,
    loopLimitState: MutableIntState,
    boundaryPausedState: MutableState<Boolean>,
    suppressedState: MutableState<Boolean>,
    detailState: MutableState<AudioContentDetail?>,
    preferencesState: MutableState<AudioSubtitlePreferences>,
    directReadState: MutableState<Boolean>,
    style: AudioContentDetailPresentationStyle,
    pause: Boolean
) {
    // Callers that start or seek right after this call pass false, so the player is not paused
    // between the two steps.
    if (pause) {
        audioController.pause()
    }
    // These reset values form the idle marker: -1 for the active index, a zeroed range, a zero
    // count and limit, and both flags cleared.
    writeActiveIndex(activeIndexState, -1)
    writeRangeStart(rangeStartState, 0L)
    writeRangeEnd(rangeEndState, 0L)
    writeLoopCount(loopCountState, 0)
    writeLoopLimit(loopLimitState, 0)
    writeBoundaryPaused(boundaryPausedState, false)
    writeSuppressed(suppressedState, false)
    // suppressLoop is forced to false because the paragraph loop was just cleared. Whole-media
    // looping comes back if the preferences enable it.
    syncLoopPlayback(
        audioController = audioController,
        detailState = detailState,
        preferencesState = preferencesState,
        directReadState = directReadState,
        activeIndexState = activeIndexState,
        style = style,
        suppressLoop = false
    )
}

/**
 * Every paragraph index in these functions refers to this list. In Poetry style only the body
 * paragraphs count, so the same index can name a different paragraph than it would in the article
 * list.
 */
internal fun playbackParagraphs(
    style: AudioContentDetailPresentationStyle,
    detail: AudioContentDetail
): List<AudioSubtitleParagraph> =
    if (style == AudioContentDetailPresentationStyle.Poetry) {
        PoetryPresentation.from(detail).bodyParagraphs
    } else {
        detail.article
    }

internal fun playFromParagraph(
    wordController: MediaSubtitleWordPlaybackController,
    onVipRequired: () -> Unit,
    audioController: AudioContentPlaybackController,
    detailState: MutableState<AudioContentDetail?>,
    messageState: MutableState<String>,
    style: AudioContentDetailPresentationStyle,
    activeIndexState: MutableIntState,
    rangeStartState: MutableLongState,
    rangeEndState: MutableLongState,
    loopCountState: MutableIntState,
    loopLimitState: MutableIntState,
    boundaryPausedState: MutableState<Boolean>,
    suppressedState: MutableState<Boolean>,
    preferencesState: MutableState<AudioSubtitlePreferences>,
    directReadState: MutableState<Boolean>,
    pendingIndexState: MutableIntState,
    index: Int
) {
    val detail = readDetail(detailState) ?: return
    // Word playback is stopped before the VIP and audio-source checks, so it ends even when
    // paragraph playback is then refused.
    wordController.stop()
    if (detail.needVip) {
        onVipRequired()
        return
    }
    if (detail.audioSource.isBlank()) {
        writeMessage(messageState, AppStrings.get(R.string.media_18bf4aeaa0e8))
        return
    }
    // An index outside the list returns silently, without a message.
    val paragraph = playbackParagraphs(style, detail).getOrNull(index) ?: return
    // Tapping the paragraph that is already looping works as an off switch: the loop is cleared
    // and the player is paused.
    if (readActiveIndex(activeIndexState) == index) {
        stopLoop(
            audioController = audioController,
            activeIndexState = activeIndexState,
            rangeStartState = rangeStartState,
            rangeEndState = rangeEndState,
            loopCountState = loopCountState,
            loopLimitState = loopLimitState,
            boundaryPausedState = boundaryPausedState,
            suppressedState = suppressedState,
            detailState = detailState,
            preferencesState = preferencesState,
            directReadState = directReadState,
            style = style,
            pause = true
        )
        return
    }
    // Any other loop is cleared without pausing, because playback restarts at the new paragraph
    // below.
    stopLoop(
        audioController = audioController,
        activeIndexState = activeIndexState,
        rangeStartState = rangeStartState,
        rangeEndState = rangeEndState,
        loopCountState = loopCountState,
        loopLimitState = loopLimitState,
        boundaryPausedState = boundaryPausedState,
        suppressedState = suppressedState,
        detailState = detailState,
        preferencesState = preferencesState,
        directReadState = directReadState,
        style = style,
        pause = false
    )
    // The pending index is recorded even for a paragraph without a playback range. This is what
    // lets sentencePlayButtonActive highlight it while the active index stays -1.
    writePendingIndex(pendingIndexState, index)
    // Only paragraphs with a playback range set up a loop. Others simply play from their start
    // with no boundary handling.
    if (paragraph.hasPlaybackRange) {
        writeActiveIndex(activeIndexState, index)
        writeRangeStart(rangeStartState, paragraph.startMilliseconds)
        writeRangeEnd(rangeEndState, paragraph.endMilliseconds)
        // The count starts at 1 because the pass about to play counts. With a singleLoopCount of
        // 2, the paragraph plays one more time after its first boundary.
        writeLoopCount(loopCountState, 1)
        writeLoopLimit(loopLimitState, readPreferences(preferencesState).normalized().singleLoopCount)
        writeSuppressed(suppressedState, false)
    }
    // suppressLoop is true here whether or not a loop was set up, so whole-media looping stays off
    // for playback started from a paragraph.
    syncLoopPlayback(
        audioController = audioController,
        detailState = detailState,
        preferencesState = preferencesState,
        directReadState = directReadState,
        activeIndexState = activeIndexState,
        style = style,
        suppressLoop = true
    )
    audioController.playFrom(detail.audioSource, detail.durationMilliseconds, paragraph.startMilliseconds)
}

/**
 * Example: with the active index at -1, the pending index at 4 and audio playing, paragraph 4
 * shows as active. Once audio pauses, it no longer does.
 */
internal fun sentencePlayButtonActive(
    audioController: AudioContentPlaybackController,
    activeIndexState: MutableIntState,
    pendingIndexState: MutableIntState,
    index: Int
): Boolean =
    readActiveIndex(activeIndexState) == index ||
        (readActiveIndex(activeIndexState) < 0 && audioController.isPlaying && readPendingIndex(pendingIndexState) == index)

internal fun toggleSentencePlayButton(
    audioController: AudioContentPlaybackController,
    activeIndexState: MutableIntState,
    rangeStartState: MutableLongState,
    rangeEndState: MutableLongState,
    loopCountState: MutableIntState,
    loopLimitState: MutableIntState,
    boundaryPausedState: MutableState<Boolean>,
    suppressedState: MutableState<Boolean>,
    detailState: MutableState<AudioContentDetail?>,
    preferencesState: MutableState<AudioSubtitlePreferences>,
    directReadState: MutableState<Boolean>,
    style: AudioContentDetailPresentationStyle,
    pendingIndexState: MutableIntState,
    wordController: MediaSubtitleWordPlaybackController,
    onVipRequired: () -> Unit,
    messageState: MutableState<String>,
    index: Int
) {
    // The three branches follow the two cases of sentencePlayButtonActive. A looping paragraph is
    // stopped and paused, a pending paragraph that is playing is only paused, and anything else
    // starts.
    if (readActiveIndex(activeIndexState) == index) {
        stopLoop(
            audioController = audioController,
            activeIndexState = activeIndexState,
            rangeStartState = rangeStartState,
            rangeEndState = rangeEndState,
            loopCountState = loopCountState,
            loopLimitState = loopLimitState,
            boundaryPausedState = boundaryPausedState,
            suppressedState = suppressedState,
            detailState = detailState,
            preferencesState = preferencesState,
            directReadState = directReadState,
            style = style,
            pause = true
        )
        return
    }
    // Only the player is paused here, and the pending index is kept. A later tap goes to
    // playFromParagraph and restarts from the paragraph's start.
    if (readActiveIndex(activeIndexState) < 0 && audioController.isPlaying && readPendingIndex(pendingIndexState) == index) {
        audioController.pause()
        return
    }
    playFromParagraph(
        wordController = wordController,
        onVipRequired = onVipRequired,
        audioController = audioController,
        detailState = detailState,
        messageState = messageState,
        style = style,
        activeIndexState = activeIndexState,
        rangeStartState = rangeStartState,
        rangeEndState = rangeEndState,
        loopCountState = loopCountState,
        loopLimitState = loopLimitState,
        boundaryPausedState = boundaryPausedState,
        suppressedState = suppressedState,
        preferencesState = preferencesState,
        directReadState = directReadState,
        pendingIndexState = pendingIndexState,
        index = index
    )
}

private fun nextPlayableParagraphIndex(
    detailState: MutableState<AudioContentDetail?>,
    style: AudioContentDetailPresentationStyle,
    currentIndex: Int
): Int {
    // Returns -1 when no detail is loaded.
    val paragraphs = playbackParagraphs(style, readDetail(detailState) ?: return -1)
    // withIndex keeps the original positions through drop. For example, with currentIndex 2, where
    // paragraph 3 has no range and paragraph 4 has one, indices 0 to 2 are skipped, 3 is passed
    // over, and 4 is returned. If no later paragraph has a range, the result is -1.
    return paragraphs.withIndex()
        .asSequence()
        .drop(currentIndex + 1)
        .firstOrNull { it.value.hasPlaybackRange }
        ?.index
        ?: -1
}

// Either pauses for the next repetition of the looped paragraph or, once the
// loop limit is reached, moves on to the next playable paragraph or stops.
internal fun handleLoopBoundary(
    audioController: AudioContentPlaybackController,
    activeIndexState: MutableIntState,
    boundaryPausedState: MutableState<Boolean>,
    loopCountState: MutableIntState,
    loopLimitState: MutableIntState,
    preferencesState: MutableState<AudioSubtitlePreferences>,
    detailState: MutableState<AudioContentDetail?>,
    style: AudioContentDetailPresentationStyle,
    wordController: MediaSubtitleWordPlaybackController,
    onVipRequired: () -> Unit,
    messageState: MutableState<String>,
    rangeStartState: MutableLongState,
    rangeEndState: MutableLongState,
    suppressedState: MutableState<Boolean>,
    directReadState: MutableState<Boolean>,
    pendingIndexState: MutableIntState
) {
    // Boundary events are ignored when no loop is set up, or while a boundary pause is already
    // pending, so repeated events at the same end point change nothing.
    if (readActiveIndex(activeIndexState) < 0 || readBoundaryPaused(boundaryPausedState)) return
    // Example: with a limit of 3 and the flag cleared between passes, the first two boundaries
    // pause and raise the count to 2 and then 3, and the third boundary moves on. A limit of 0 or
    // 1 moves on at the first boundary, because the count starts at 1.
    if (readLoopCount(loopCountState) >= readLoopLimit(loopLimitState)) {
        // Moving to the next paragraph happens only when autoPlayNextSentence is on. Otherwise the
        // loop just ends.
        val nextIndex = if (readPreferences(preferencesState).normalized().autoPlayNextSentence) {
            nextPlayableParagraphIndex(detailState, style, readActiveIndex(activeIndexState))
        } else {
            -1
        }
        // playFromParagraph clears the current loop itself and sets up the next paragraph, so
        // nothing is reset here first.
        if (nextIndex >= 0) {
            playFromParagraph(
                wordController = wordController,
                onVipRequired = onVipRequired,
                audioController = audioController,
                detailState = detailState,
                messageState = messageState,
                style = style,
                activeIndexState = activeIndexState,
                rangeStartState = rangeStartState,
                rangeEndState = rangeEndState,
                loopCountState = loopCountState,
                loopLimitState = loopLimitState,
                boundaryPausedState = boundaryPausedState,
                suppressedState = suppressedState,
                preferencesState = preferencesState,
                directReadState = directReadState,
                pendingIndexState = pendingIndexState,
                index = nextIndex
            )
            return
        }
        // With no next paragraph, the loop ends with the player paused.
        stopLoop(
            audioController = audioController,
            activeIndexState = activeIndexState,
            rangeStartState = rangeStartState,
            rangeEndState = rangeEndState,
            loopCountState = loopCountState,
            loopLimitState = loopLimitState,
            boundaryPausedState = boundaryPausedState,
            suppressedState = suppressedState,
            detailState = detailState,
            preferencesState = preferencesState,
            directReadState = directReadState,
            style = style,
            pause = true
        )
        return
    }
    // The count is raised at the pause, so it already includes the pass that follows once playback
    // resumes.
    audioController.pause()
    writeLoopCount(loopCountState, readLoopCount(loopCountState) + 1)
    writeBoundaryPaused(boundaryPausedState, true)
    writeSuppressed(suppressedState, false)
}

private fun seekToParagraph(
    wordController: MediaSubtitleWordPlaybackController,
    audioController: AudioContentPlaybackController,
    detailState: MutableState<AudioContentDetail?>,
    style: AudioContentDetailPresentationStyle,
    activeIndexState: MutableIntState,
    rangeStartState: MutableLongState,
    rangeEndState: MutableLongState,
    loopCountState: MutableIntState,
    loopLimitState: MutableIntState,
    boundaryPausedState: MutableState<Boolean>,
    suppressedState: MutableState<Boolean>,
    preferencesState: MutableState<AudioSubtitlePreferences>,
    directReadState: MutableState<Boolean>,
    pendingIndexState: MutableIntState,
    index: Int
) {
    // Unlike playFromParagraph, this function does no VIP or audio-source checks and sets up no
    // loop. It only moves the position.
    val detail = readDetail(detailState) ?: return
    val paragraph = playbackParagraphs(style, detail).getOrNull(index) ?: return
    wordController.stop()
    // The loop is cleared without pausing, so the player keeps its current playing or paused state
    // through the seek.
    stopLoop(
        audioController = audioController,
        activeIndexState = activeIndexState,
        rangeStartState = rangeStartState,
        rangeEndState = rangeEndState,
        loopCountState = loopCountState,
        loopLimitState = loopLimitState,
        boundaryPausedState = boundaryPausedState,
        suppressedState = suppressedState,
        detailState = detailState,
        preferencesState = preferencesState,
        directReadState = directReadState,
        style = style,
        pause = false
    )
    writePendingIndex(pendingIndexState, index)
    // Negative start times are clamped to 0 before seeking.
    audioController.seekTo(paragraph.startMilliseconds.coerceAtLeast(0L))
}

internal fun togglePlayback(
    wordController: MediaSubtitleWordPlaybackController,
    onVipRequired: () -> Unit,
    style: AudioContentDetailPresentationStyle,
    audioController: AudioContentPlaybackController,
    detailState: MutableState<AudioContentDetail?>,
    activeIndexState: MutableIntState,
    rangeStartState: MutableLongState,
    rangeEndState: MutableLongState,
    loopCountState: MutableIntState,
    loopLimitState: MutableIntState,
    boundaryPausedState: MutableState<Boolean>,
    suppressedState: MutableState<Boolean>,
    preferencesState: MutableState<AudioSubtitlePreferences>,
    directReadState: MutableState<Boolean>,
    messageState: MutableState<String>
) {
    val detail = readDetail(detailState) ?: return
    wordController.stop()
    // Any paragraph loop is cleared before the VIP and source checks, so even a refused press
    // leaves the screen in its idle loop state.
    stopLoop(
        audioController = audioController,
        activeIndexState = activeIndexState,
        rangeStartState = rangeStartState,
        rangeEndState = rangeEndState,
        loopCountState = loopCountState,
        loopLimitState = loopLimitState,
        boundaryPausedState = boundaryPausedState,
        suppressedState = suppressedState,
        detailState = detailState,
        preferencesState = preferencesState,
        directReadState = directReadState,
        style = style,
        pause = false
    )
    if (detail.needVip) {
        onVipRequired()
        return
    }
    if (detail.audioSource.isBlank()) {
        writeMessage(messageState, AppStrings.get(R.string.media_18bf4aeaa0e8))
        return
    }
    val paragraphs = playbackParagraphs(style, detail)
    // Only Poetry style asks the resolver for a start position. It gets the direct-read flag, the
    // current player status and the body paragraphs, and may return null.
    val poetryStart = if (style == AudioContentDetailPresentationStyle.Poetry) {
        PoetryPlaybackStartResolver.resolve(
            readDirectReadPoetry(directReadState),
            audioController.isPlaying,
            audioController.positionMilliseconds,
            audioController.durationMilliseconds,
            paragraphs
        )
    } else {
        null
    }
    // A resolved start forces playback from that position. Otherwise the controller toggles
    // between play and pause.
    if (poetryStart != null) {
        audioController.playFrom(detail.audioSource, detail.durationMilliseconds, poetryStart)
    } else {
        audioController.toggle(detail.audioSource, detail.durationMilliseconds)
    }
}

internal fun playWord(
    audioController: AudioContentPlaybackController,
    wordController: MediaSubtitleWordPlaybackController,
    activeIndexState: MutableIntState,
    boundaryPausedState: MutableState<Boolean>,
    preferencesState: MutableState<AudioSubtitlePreferences>,
    word: AudioSubtitleWord
) {
    // Words with a blank primaryPinyin are ignored.
    if (word.primaryPinyin.isBlank()) return
    // The repeat count from the preferences applies only when nothing else is going on: the audio
    // is not playing, no loop is set up, and no boundary pause is pending. In any other case the
    // word plays once.
    val repeatCount = if (
        !audioController.isPlaying &&
        readActiveIndex(activeIndexState) < 0 &&
        !readBoundaryPaused(boundaryPausedState)
    ) {
        readPreferences(preferencesState).normalized().wordRepeatCount
    } else {
        1
    }
    // The id, the pinyin and the repeat count are handed to the word controller.
    wordController.play(word.id, word.pinyin, repeatCount)
}
