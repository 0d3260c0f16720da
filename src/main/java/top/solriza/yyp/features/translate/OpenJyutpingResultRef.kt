/*
 * Adapts openJyutpingResult into a one-argument callable that takes only the text. The inline
 * Jyutping state, the product-path callback, the notice and direction states and the auth session
 * are fixed when the object is built and reused on every call.
 */
package top.solriza.yyp.features.translate

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics
import top.solriza.yyp.core.auth.AuthSession

internal class OpenJyutpingResultRef(
    private val inlineJyutpingState: TranslateInlineJyutpingState,
    private val onOpenProductPath: (String) -> Unit,
    private val noticeState: MutableState<TranslateNotice?>,
    private val directionState: MutableState<TranslateDirection>,
    private val session: AuthSession
) : FunctionReferenceImpl(
    1,
    Intrinsics.Kotlin::class.java,
    "openJyutpingResult",
    "TranslateScreen${'$'}openJyutpingResult(Ltop/solriza/yyp/features/translate/TranslateInlineJyutpingState;Lkotlin/jvm/functions/Function1;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Ltop/solriza/yyp/core/auth/AuthSession;Ljava/lang/String;)V",
    0
), Function1<String, Unit> {
    /**
     * Arguments go out in the same order as the descriptor above: the five captured values first
     * and the text last. That order is positional, so reordering either side would mismatch the
     * target function.
     */
    override fun invoke(text: String) {
        openJyutpingResult(
            inlineJyutpingState,
            onOpenProductPath,
            noticeState,
            directionState,
            session,
            text
        )
    }

}
