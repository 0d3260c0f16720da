/*
 * Packages the sentence play-button handler as an (Int) -> Unit object. It holds the same
 * controllers, callback, style and state holders as PlayFromParagraphAction. Each call forwards
 * them, together with the tapped paragraph index, to toggleSentencePlayButton.
 */
package top.solriza.yyp.features.audio

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController

/**
 * The constructor order differs from PlayFromParagraphAction's, so positional arguments cannot be
 * copied between the two; named arguments avoid mixing up the many holders that share a type.
 */
internal class ToggleSentencePlayButtonAction(
    private val playback: AudioContentPlaybackController,
    private val loopParagraphIndexDelegate: MutableIntState,
    private val loopStartMillisecondsDelegate: MutableLongState,
    private val loopEndMillisecondsDelegate: MutableLongState,
    private val currentLoopDelegate: MutableIntState,
    private val totalLoopsDelegate: MutableIntState,
    private val waitingForLoopDelegate: MutableState<Boolean>,
    private val loopHasEnteredRangeDelegate: MutableState<Boolean>,
    private val detailDelegate: MutableState<AudioContentDetail?>,
    private val preferencesDelegate: MutableState<AudioSubtitlePreferences>,
    private val directReadPoetryDelegate: MutableState<Boolean>,
    private val presentationStyle: AudioContentDetailPresentationStyle,
    private val activeParagraphIndexDelegate: MutableIntState,
    private val wordPlayback: MediaSubtitleWordPlaybackController,
    private val onRequireVip: () -> Unit,
    private val noticeTextDelegate: MutableState<String>
) : (Int) -> Unit {
    /**
     * activeIndexState receives loopParagraphIndexDelegate and pendingIndexState receives
     * activeParagraphIndexDelegate; swapping them would still compile, since both are
     * MutableIntState.
     */
    override operator fun invoke(index: Int) = toggleSentencePlayButton(
        audioController = playback,
        activeIndexState = loopParagraphIndexDelegate,
        rangeStartState = loopStartMillisecondsDelegate,
        rangeEndState = loopEndMillisecondsDelegate,
        loopCountState = currentLoopDelegate,
        loopLimitState = totalLoopsDelegate,
        boundaryPausedState = waitingForLoopDelegate,
        suppressedState = loopHasEnteredRangeDelegate,
        detailState = detailDelegate,
        preferencesState = preferencesDelegate,
        directReadState = directReadPoetryDelegate,
        style = presentationStyle,
        pendingIndexState = activeParagraphIndexDelegate,
        wordController = wordPlayback,
        onVipRequired = onRequireVip,
        messageState = noticeTextDelegate,
        index = index
    )
}
