/*
 * Wraps the screen's paragraph-playback routine as an (Int) -> Unit, so callers pass only a
 * paragraph index. The constructor captures the two playback controllers, the VIP callback, the
 * notice text, the presentation style, and the loop, preference and active-paragraph states. Each
 * invoke passes all of them to playFromParagraph, with the index last. The arity of 1 given to the
 * base class counts only that index. The state holders are passed as objects, so any change made
 * through them during a call is visible to anything else built from the same holders.
 */
package top.solriza.yyp.features.audio

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics
import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController

// Callable reference to the screen's local playFromParagraph function.
internal class PlayFromParagraphReference(
    private val wordPlayback: MediaSubtitleWordPlaybackController,
    private val onRequireVip: () -> Unit,
    private val playback: AudioContentPlaybackController,
    private val detail: MutableState<top.solriza.yyp.features.audio.AudioContentDetail?>,
    private val noticeText: MutableState<String?>,
    private val presentationStyle: top.solriza.yyp.features.audio.AudioContentDetailPresentationStyle,
    private val loopParagraphIndex: MutableIntState,
    private val loopStartMilliseconds: MutableLongState,
    private val loopEndMilliseconds: MutableLongState,
    private val currentLoop: MutableIntState,
    private val totalLoops: MutableIntState,
    private val waitingForLoop: MutableState<Boolean>,
    private val loopHasEnteredRange: MutableState<Boolean>,
    private val preferences: MutableState<top.solriza.yyp.features.audio.AudioSubtitlePreferences?>,
    private val directReadPoetry: MutableState<Boolean>,
    private val activeParagraphIndex: MutableIntState,
) : FunctionReferenceImpl(
    1,
    Intrinsics.Kotlin::class.java,
    "playFromParagraph",
    "AudioContentDetailScreen\$playFromParagraph(Ltop/solriza/yyp/core/media/MediaSubtitleWordPlaybackController;Lkotlin/jvm/functions/Function0;Ltop/solriza/yyp/features/audio/AudioContentPlaybackController;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Ltop/solriza/yyp/features/audio/AudioContentDetailPresentationStyle;Landroidx/compose/runtime/MutableIntState;Landroidx/compose/runtime/MutableLongState;Landroidx/compose/runtime/MutableLongState;Landroidx/compose/runtime/MutableIntState;Landroidx/compose/runtime/MutableIntState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableIntState;I)V",
    0,
), (Int) -> Unit {
    // The argument order must match playFromParagraph's parameters and the signature string above.
    // Swapping two MutableIntState or MutableLongState arguments would still compile but would
    // read or write the wrong loop state, for example the start and end milliseconds.
    override fun invoke(p1: Int) = playFromParagraph(
        wordPlayback, onRequireVip, playback, detail, noticeText, presentationStyle,
        loopParagraphIndex, loopStartMilliseconds, loopEndMilliseconds, currentLoop, totalLoops,
        waitingForLoop, loopHasEnteredRange, preferences, directReadPoetry, activeParagraphIndex, p1,
    )
}
