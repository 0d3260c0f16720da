/*
 * Exposes selectInlineJyutpingPin as a four-argument callable over text, Jyutping, token and audio
 * key. The inline Jyutping playback controller, the inline Jyutping state and the direction state
 * are bound in advance.
 */
package top.solriza.yyp.features.translate

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics
import top.solriza.yyp.features.texttojyutping.TextToJyutpingToken

internal class SelectInlineJyutpingPinRef(
    private val inlineJyutpingPlayback: TranslateInlineJyutpingPlaybackController,
    private val inlineJyutpingState: TranslateInlineJyutpingState,
    private val directionState: MutableState<TranslateDirection>
) : FunctionReferenceImpl(
    4,
    Intrinsics.Kotlin::class.java,
    "selectInlineJyutpingPin",
    "TranslateScreen${'$'}selectInlineJyutpingPin(Ltop/solriza/yyp/features/translate/TranslateInlineJyutpingPlaybackController;Ltop/solriza/yyp/features/translate/TranslateInlineJyutpingState;Landroidx/compose/runtime/MutableState;Ljava/lang/String;Ljava/lang/String;Ltop/solriza/yyp/features/texttojyutping/TextToJyutpingToken;Ljava/lang/String;)V",
    0
), Function4<String, String, TextToJyutpingToken, String, Unit> {
    /**
     * Unlike PlayInlineJyutpingTokenRef, this callable receives the audio key from the caller
     * instead of holding the playing and synthesizing key states. It also captures no player or
     * generation counter; the four arguments are forwarded after the three captured objects.
     */
    override fun invoke(text: String, jyutping: String, token: TextToJyutpingToken, audioKey: String) {
        selectInlineJyutpingPin(
            inlineJyutpingPlayback,
            inlineJyutpingState,
            directionState,
            text,
            jyutping,
            token,
            audioKey
        )
    }

}
