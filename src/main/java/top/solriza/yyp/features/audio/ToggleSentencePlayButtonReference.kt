/*
 * Wraps the screen's toggleSentencePlayButton routine as an (Int) -> Unit keyed by paragraph
 * index. It captures the same kinds of state as the paragraph-playback reference: loop range, loop
 * counters, the waiting and entered-range flags, detail, preferences, the direct-read flag,
 * presentation style, active index, word playback, the VIP callback and the notice text. Each call
 * forwards all of them, then the index, to toggleSentencePlayButton.
 */
package top.solriza.yyp.features.audio

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics
import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController

// Callable reference to the screen's local toggleSentencePlayButton function.
internal class ToggleSentencePlayButtonReference(
    private val playback: AudioContentPlaybackController,
    private val loopParagraphIndex: MutableIntState,
    private val loopStartMilliseconds: MutableLongState,
    private val loopEndMilliseconds: MutableLongState,
    private val currentLoop: MutableIntState,
    private val totalLoops: MutableIntState,
    private val waitingForLoop: MutableState<Boolean>,
    private val loopHasEnteredRange: MutableState<Boolean>,
    private val detail: MutableState<top.solriza.yyp.features.audio.AudioContentDetail?>,
    private val preferences: MutableState<top.solriza.yyp.features.audio.AudioSubtitlePreferences?>,
    private val directReadPoetry: MutableState<Boolean>,
    private val presentationStyle: top.solriza.yyp.features.audio.AudioContentDetailPresentationStyle,
    private val activeParagraphIndex: MutableIntState,
    private val wordPlayback: MediaSubtitleWordPlaybackController,
    private val onRequireVip: () -> Unit,
    private val noticeText: MutableState<String?>,
) : FunctionReferenceImpl(
    1,
    Intrinsics.Kotlin::class.java,
    "toggleSentencePlayButton",
    "AudioContentDetailScreen\$toggleSentencePlayButton(Ltop/solriza/yyp/features/audio/AudioContentPlaybackController;Landroidx/compose/runtime/MutableIntState;Landroidx/compose/runtime/MutableLongState;Landroidx/compose/runtime/MutableLongState;Landroidx/compose/runtime/MutableIntState;Landroidx/compose/runtime/MutableIntState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Ltop/solriza/yyp/features/audio/AudioContentDetailPresentationStyle;Landroidx/compose/runtime/MutableIntState;Ltop/solriza/yyp/core/media/MediaSubtitleWordPlaybackController;Lkotlin/jvm/functions/Function0;Landroidx/compose/runtime/MutableState;I)V",
    0,
), (Int) -> Unit {
    // This order differs from PlayFromParagraphReference's, since here playback comes first and
    // wordPlayback comes near the end, so argument lists cannot be copied between the two classes.
    // Each list must match its own function's parameters and signature string. The presentation
    // style is a plain value fixed at construction, while the mutable holders are read at call
    // time.
    override fun invoke(p1: Int) = toggleSentencePlayButton(
        playback, loopParagraphIndex, loopStartMilliseconds, loopEndMilliseconds,
        currentLoop, totalLoops, waitingForLoop, loopHasEnteredRange,
        detail, preferences, directReadPoetry, presentationStyle, activeParagraphIndex,
        wordPlayback, onRequireVip, noticeText, p1,
    )
}
