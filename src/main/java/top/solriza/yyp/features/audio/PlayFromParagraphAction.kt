/*
 * Packages the paragraph-play handler as a function object. The class captures the playback
 * controllers, the VIP callback, the presentation style and a set of shared Compose state holders.
 * Each call with a paragraph index forwards all of them to playFromParagraph, which reads and
 * writes those holders.
 */
package top.solriza.yyp.features.audio

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController

/**
 * Constructor names map to differently named parameters: loopParagraphIndexDelegate becomes
 * activeIndexState, activeParagraphIndexDelegate becomes pendingIndexState, waitingForLoopDelegate
 * becomes boundaryPausedState and loopHasEnteredRangeDelegate becomes suppressedState.
 */
internal class PlayFromParagraphAction(
    private val wordPlayback: MediaSubtitleWordPlaybackController,
    private val onRequireVip: () -> Unit,
    private val playback: AudioContentPlaybackController,
    private val detailDelegate: MutableState<AudioContentDetail?>,
    private val noticeTextDelegate: MutableState<String>,
    private val presentationStyle: AudioContentDetailPresentationStyle,
    private val loopParagraphIndexDelegate: MutableIntState,
    private val loopStartMillisecondsDelegate: MutableLongState,
    private val loopEndMillisecondsDelegate: MutableLongState,
    private val currentLoopDelegate: MutableIntState,
    private val totalLoopsDelegate: MutableIntState,
    private val waitingForLoopDelegate: MutableState<Boolean>,
    private val loopHasEnteredRangeDelegate: MutableState<Boolean>,
    private val preferencesDelegate: MutableState<AudioSubtitlePreferences>,
    private val directReadPoetryDelegate: MutableState<Boolean>,
    private val activeParagraphIndexDelegate: MutableIntState
) : (Int) -> Unit {
    /**
     * No equals is defined, so two instances built from the same holders compare unequal. The
     * index is passed on here without any check.
     */
    override operator fun invoke(index: Int) = playFromParagraph(
        wordController = wordPlayback,
        onVipRequired = onRequireVip,
        audioController = playback,
        detailState = detailDelegate,
        messageState = noticeTextDelegate,
        style = presentationStyle,
        activeIndexState = loopParagraphIndexDelegate,
        rangeStartState = loopStartMillisecondsDelegate,
        rangeEndState = loopEndMillisecondsDelegate,
        loopCountState = currentLoopDelegate,
        loopLimitState = totalLoopsDelegate,
        boundaryPausedState = waitingForLoopDelegate,
        suppressedState = loopHasEnteredRangeDelegate,
        preferencesState = preferencesDelegate,
        directReadState = directReadPoetryDelegate,
        pendingIndexState = activeParagraphIndexDelegate,
        index = index
    )
}
