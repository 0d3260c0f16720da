/*
 * Turns the screen's copyResult helper into a one-argument function over a String. It captures the
 * clipboard manager, the notice state and the toast host, so the caller supplies only the String.
 */
package top.solriza.yyp.features.translate

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics
import top.solriza.yyp.core.ui.AppToastHostState

private class CopyResultReference(
    private val clipboardManager: ClipboardManager,
    private val notice: MutableState<TranslateNotice?>,
    private val appToast: AppToastHostState
) : FunctionReferenceImpl(
    1,
    Intrinsics.Kotlin::class.java,
    "copyResult",
    "TranslateScreen\$copyResult(Landroidx/compose/ui/platform/ClipboardManager;Landroidx/compose/runtime/MutableState;Ltop/solriza/yyp/core/ui/AppToastHostState;Ljava/lang/String;)V",
    0
),
    Function1<String, Unit> {
    /**
     * The three captured objects are fixed at construction. Only the String changes from call to
     * call, and it goes last, as the signature string ends with it.
     */
    override fun invoke(p1: String) {
            `TranslateScreen$copyResult`(clipboardManager, notice, appToast, p1)
    }
}
