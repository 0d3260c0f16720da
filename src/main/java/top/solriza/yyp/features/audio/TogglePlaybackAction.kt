/*
 * Packages the play/pause handler as a no-argument function object. The class holds the word and
 * audio controllers, the VIP callback, the presentation style and the shared detail, loop,
 * preference and notice holders. Each call forwards them to togglePlayback.
 */
package top.solriza.yyp.features.audio

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController

/**
 * Unlike the paragraph actions, it holds no activeParagraphIndexDelegate and takes no index, so
 * togglePlayback receives no pending-index holder.
 */
internal class TogglePlaybackAction(
    private val wordPlayback: MediaSubtitleWordPlaybackController,
    private val onRequireVip: () -> Unit,
    private val presentationStyle: AudioContentDetailPresentationStyle,
    private val playback: AudioContentPlaybackController,
    private val detailDelegate: MutableState<AudioContentDetail?>,
    private val loopParagraphIndexDelegate: MutableIntState,
    private val loopStartMillisecondsDelegate: MutableLongState,
    private val loopEndMillisecondsDelegate: MutableLongState,
    private val currentLoopDelegate: MutableIntState,
    private val totalLoopsDelegate: MutableIntState,
    private val waitingForLoopDelegate: MutableState<Boolean>,
    private val loopHasEnteredRangeDelegate: MutableState<Boolean>,
    private val preferencesDelegate: MutableState<AudioSubtitlePreferences>,
    private val directReadPoetryDelegate: MutableState<Boolean>,
    private val noticeTextDelegate: MutableState<String>
) : () -> Unit {
    /**
     * Holder names change here: loopParagraphIndexDelegate becomes activeIndexState,
     * currentLoopDelegate becomes loopCountState, totalLoopsDelegate becomes loopLimitState,
     * loopHasEnteredRangeDelegate becomes suppressedState and noticeTextDelegate becomes
     * messageState.
     */
    override operator fun invoke() = togglePlayback(
        wordController = wordPlayback,
        onVipRequired = onRequireVip,
        style = presentationStyle,
        audioController = playback,
        detailState = detailDelegate,
        activeIndexState = loopParagraphIndexDelegate,
        rangeStartState = loopStartMillisecondsDelegate,
        rangeEndState = loopEndMillisecondsDelegate,
        loopCountState = currentLoopDelegate,
        loopLimitState = totalLoopsDelegate,
        boundaryPausedState = waitingForLoopDelegate,
        suppressedState = loopHasEnteredRangeDelegate,
        preferencesState = preferencesDelegate,
        directReadState = directReadPoetryDelegate,
        messageState = noticeTextDelegate
    )
}
