package top.solriza.yyp.features.audio

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController

/**
 * Constructor order differs from PlayFromParagraphAction even though the holders match.
 */
private class ToggleSentencePlayButtonAction(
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
    private val noticeTextDelegate: MutableState<String?>
) : (Int) -> Unit {
    /**
     * Named arguments keep each holder going to the right parameter, so reordering either list
     * changes nothing.
     */
    override operator fun invoke(index: Int) = toggleSentencePlayButton(
        playback = playback,
        loopParagraphIndexDelegate = loopParagraphIndexDelegate,
        loopStartMillisecondsDelegate = loopStartMillisecondsDelegate,
        loopEndMillisecondsDelegate = loopEndMillisecondsDelegate,
        currentLoopDelegate = currentLoopDelegate,
        totalLoopsDelegate = totalLoopsDelegate,
        waitingForLoopDelegate = waitingForLoopDelegate,
        loopHasEnteredRangeDelegate = loopHasEnteredRangeDelegate,
        detailDelegate = detailDelegate,
        preferencesDelegate = preferencesDelegate,
        directReadPoetryDelegate = directReadPoetryDelegate,
        presentationStyle = presentationStyle,
        activeParagraphIndexDelegate = activeParagraphIndexDelegate,
        wordPlayback = wordPlayback,
        onRequireVip = onRequireVip,
        noticeTextDelegate = noticeTextDelegate,
        index = index
    )
}
