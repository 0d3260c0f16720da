package top.solriza.yyp.features.translate

import androidx.compose.runtime.MutableState
import top.solriza.yyp.features.texttojyutping.TextToJyutpingToken

/** Callback that selects a pronunciation for an inline Jyutping token, bound to the screen's state. */
internal class SelectInlineJyutpingPin(
    private val inlineJyutpingPlayback: TranslateInlineJyutpingPlaybackController,
    private val inlineJyutpingState: TranslateInlineJyutpingState,
    private val direction: MutableState<TranslateDirection>
) : (String, String, TextToJyutpingToken, String) -> Unit {
    /**
     * inlineJyutpingPlayback comes before inlineJyutpingState here, unlike the other callbacks.
     * key, text and pinId are all String, so the compiler cannot catch a reordering.
     */
    override fun invoke(key: String, text: String, token: TextToJyutpingToken, pinId: String) = selectInlineJyutpingPin(inlineJyutpingPlayback,inlineJyutpingState,direction,key,text,token,pinId)
}
