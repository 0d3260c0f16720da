/*
 * This variant of the Jyutping-action callback takes a non-null session and calls through
 * TranslateScreen.handleJyutpingAction. It is an ordinary class, so equality is by identity, and
 * two instances built from the same arguments are not equal.
 */
package top.solriza.yyp.features.translate

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.features.texttojyutping.TextToJyutpingService

/** Callback that handles a Jyutping action on a result, bound to the screen's state. */
internal class HandleJyutpingActionSecond(
    private val inlineJyutpingState: TranslateInlineJyutpingState,
    private val inlineJyutpingPlayback: TranslateInlineJyutpingPlaybackController,
    private val coroutineScope: CoroutineScope,
    private val notice: MutableState<TranslateNotice?>,
    private val direction: MutableState<TranslateDirection>,
    private val onOpenProductPath: (String) -> Unit,
    private val session: AuthSession,
    private val loginDialogMessageResId: MutableState<Int?>,
    private val showLoginDialog: MutableState<Boolean>,
    private val jyutpingService: TextToJyutpingService
) : (String, String) -> Unit {
    /**
     * The ten captured values go first, in constructor order, followed by text and romanization.
     * The callee's parameters must line up with this list position by position.
     */
    override fun invoke(text: String, romanization: String) = TranslateScreen.handleJyutpingAction(inlineJyutpingState,inlineJyutpingPlayback,coroutineScope,notice,direction,onOpenProductPath,session,loginDialogMessageResId,showLoginDialog,jyutpingService,text,romanization)
}
