/*
 * Wraps the screen's single-word playback routine as an (AudioSubtitleWord) -> Unit. It captures
 * both playback controllers, the loop paragraph index, the loop-waiting flag and the subtitle
 * preferences. Each invoke hands these, followed by the tapped word, to playWord.
 */
package top.solriza.yyp.features.audio

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics
import top.solriza.yyp.core.media.MediaSubtitleWordPlaybackController

// Callable reference to the screen's local playWord function.
internal class PlayWordReference(
    private val playback: AudioContentPlaybackController,
    private val wordPlayback: MediaSubtitleWordPlaybackController,
    private val loopParagraphIndex: MutableIntState,
    private val waitingForLoop: MutableState<Boolean>,
    private val preferences: MutableState<top.solriza.yyp.features.audio.AudioSubtitlePreferences?>,
) : FunctionReferenceImpl(
    1,
    Intrinsics.Kotlin::class.java,
    "playWord",
    "AudioContentDetailScreen\$playWord(Ltop/solriza/yyp/features/audio/AudioContentPlaybackController;Ltop/solriza/yyp/core/media/MediaSubtitleWordPlaybackController;Landroidx/compose/runtime/MutableIntState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Ltop/solriza/yyp/features/audio/AudioSubtitleWord;)V",
    0,
), (top.solriza.yyp.features.audio.AudioSubtitleWord) -> Unit {
    /**
     * The word goes last and the captured values keep their constructor order, matching the
     * signature string. The loop states are passed as holders, not snapshots, so playWord sees
     * their values at the moment of the tap.
     */
    override fun invoke(p1: top.solriza.yyp.features.audio.AudioSubtitleWord) =
        playWord(playback, wordPlayback, loopParagraphIndex, waitingForLoop, preferences, p1)
}
