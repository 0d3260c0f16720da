/*
 * Packages playInlineJyutpingToken as a three-argument callable over text, Jyutping and token,
 * with seven collaborators fixed at construction: the inline Jyutping state and playback
 * controller, the direction, the playback-generation counter, the synthesizing and playing
 * audio-key states, and the speech player. Each call hands those same objects to the target, so
 * any state it writes is visible to every other holder of them.
 */
package top.solriza.yyp.features.translate

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics
import top.solriza.yyp.core.media.RemoteSpeechAudioPlayer
import top.solriza.yyp.features.texttojyutping.TextToJyutpingToken

/**
 * The arity 3 given to FunctionReferenceImpl matches invoke's parameter count. The descriptor
 * lists the seven captured types, then String, String and TextToJyutpingToken, which is the same
 * order the forwarding call uses.
 */
internal class PlayInlineJyutpingTokenRef(
    private val inlineJyutpingState: TranslateInlineJyutpingState,
    private val inlineJyutpingPlayback: TranslateInlineJyutpingPlaybackController,
    private val directionState: MutableState<TranslateDirection>,
    private val playbackGenerationState: MutableState<Int>,
    private val synthesizingAudioKeyState: MutableState<String?>,
    private val audioPlayer: RemoteSpeechAudioPlayer,
    private val playingAudioKeyState: MutableState<String?>
) : FunctionReferenceImpl(
    3,
    Intrinsics.Kotlin::class.java,
    "playInlineJyutpingToken",
    "TranslateScreen${'$'}playInlineJyutpingToken(Ltop/solriza/yyp/features/translate/TranslateInlineJyutpingState;Ltop/solriza/yyp/features/translate/TranslateInlineJyutpingPlaybackController;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Ltop/solriza/yyp/core/media/RemoteSpeechAudioPlayer;Landroidx/compose/runtime/MutableState;Ljava/lang/String;Ljava/lang/String;Ltop/solriza/yyp/features/texttojyutping/TextToJyutpingToken;)V",
    0
), Function3<String, String, TextToJyutpingToken, Unit> {
    override fun invoke(text: String, jyutping: String, token: TextToJyutpingToken) {
        playInlineJyutpingToken(
            inlineJyutpingState,
            inlineJyutpingPlayback,
            directionState,
            playbackGenerationState,
            synthesizingAudioKeyState,
            audioPlayer,
            playingAudioKeyState,
            text,
            jyutping,
            token
        )
    }

}
