/*
 * Packages the screen's copyResult action as a String-to-Unit function that already holds the
 * clipboard manager, notice state and toast host, so a caller only supplies the text. The
 * reference metadata names copyResult with its JVM signature, where the three captured values come
 * before the String.
 */
package top.solriza.yyp.features.translate

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics
import top.solriza.yyp.core.ui.AppToastHostState

/** Reference to the screen's copy-result action, capturing its state. */
internal class CopyResultFunction(
    private val clipboardManager: ClipboardManager,
    private val notice: MutableState<TranslateNotice?>,
    private val appToast: AppToastHostState,
) : FunctionReferenceImpl(
    1,
    Intrinsics.Kotlin::class.java,
    "copyResult",
    "TranslateScreen\$copyResult(Landroidx/compose/ui/platform/ClipboardManager;Landroidx/compose/runtime/MutableState;Ltop/solriza/yyp/core/ui/AppToastHostState;Ljava/lang/String;)V",
    0,
),
    Function1<String, Unit> {
    /**
     * p1 is the caller's text and is passed through unchanged.
     */
    override fun invoke(p1: String) {
        // Named arguments tie each captured field to its matching parameter, so field order need
        // not follow the call.
        copyResult(
            clipboardManager = clipboardManager,
            notice = notice,
            appToast = appToast,
            text = p1,
        )
    }
}
