/*
 * Turns the Jyutping-action routine into a (text, romanization) callback bound to the screen. It
 * captures the inline Jyutping state and playback controller, the coroutine scope, the notice and
 * direction holders, and a path-opening callback. It also captures a possibly null session, the
 * login-dialog holders and the Jyutping service, and forwards all of them on each call.
 */
package top.solriza.yyp.features.translate

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import top.solriza.yyp.core.auth.AuthSession
import top.solriza.yyp.features.texttojyutping.TextToJyutpingService

/** Callback that handles a Jyutping action on a result, bound to the screen's state. */
internal class HandleJyutpingActionFirst(
    private val inlineJyutpingState: TranslateInlineJyutpingState,
    private val inlineJyutpingPlayback: TranslateInlineJyutpingPlaybackController,
    private val coroutineScope: CoroutineScope,
    private val notice: MutableState<TranslateNotice?>,
    private val direction: MutableState<TranslateDirection>,
    private val onOpenProductPath: (String) -> Unit,
    private val session: AuthSession?,
    private val loginDialogMessageResId: MutableState<Int?>,
    private val showLoginDialog: MutableState<Boolean>,
    private val jyutpingService: TextToJyutpingService
) : (String, String) -> Unit {
    /**
     * Text goes before romanization, and both are Strings, so a swap would compile unnoticed.
     */
    override fun invoke(text: String, romanization: String) = handleJyutpingAction(inlineJyutpingState,inlineJyutpingPlayback,coroutineScope,notice,direction,onOpenProductPath,session,loginDialogMessageResId,showLoginDialog,jyutpingService,text,romanization)
}
