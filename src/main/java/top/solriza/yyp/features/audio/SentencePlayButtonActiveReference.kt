/*
 * Wraps the screen's sentencePlayButtonActive check as an (Int) -> Boolean that takes a paragraph
 * index.
 */
package top.solriza.yyp.features.audio

import androidx.compose.runtime.MutableIntState
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics

// Callable reference to the screen's local sentencePlayButtonActive function.
internal class SentencePlayButtonActiveReference(
    private val playback: AudioContentPlaybackController,
    private val loopParagraphIndex: MutableIntState,
    private val activeParagraphIndex: MutableIntState,
) : FunctionReferenceImpl(
    1,
    Intrinsics.Kotlin::class.java,
    "sentencePlayButtonActive",
    "AudioContentDetailScreen\$sentencePlayButtonActive(Ltop/solriza/yyp/features/audio/AudioContentPlaybackController;Landroidx/compose/runtime/MutableIntState;Landroidx/compose/runtime/MutableIntState;I)Z",
    0,
), (Int) -> Boolean {
    /**
     * The function receives the controller and both index holders themselves rather than their
     * values, so each answer reflects the loop and active paragraph at call time.
     */
    override fun invoke(p1: Int): Boolean = sentencePlayButtonActive(playback, loopParagraphIndex, activeParagraphIndex, p1)
}
