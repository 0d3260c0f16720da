/*
 * Binds five values to the screen's openJyutpingResult helper: the inline Jyutping state, a
 * path-opening callback, the notice and direction states and the auth session. The result is a
 * one-argument function over a String. Each call forwards the five captured values, then that
 * String.
 */
package top.solriza.yyp.features.translate

import androidx.compose.runtime.MutableState
import top.solriza.yyp.core.auth.AuthSession
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics

/**
 * onOpenProductPath is a plain lambda, not state. The lambda used is whichever one was captured
 * when this object was built.
 */
private class OpenJyutpingResultReference(
    private val inlineJyutpingState: TranslateInlineJyutpingState,
    private val onOpenProductPath: (String) -> Unit,
    private val notice: MutableState<TranslateNotice?>,
    private val direction: MutableState<TranslateDirection>,
    private val session: AuthSession
) : FunctionReferenceImpl(
    1,
    Intrinsics.Kotlin::class.java,
    "openJyutpingResult",
    "TranslateScreen\$openJyutpingResult(Ltop/solriza/yyp/features/translate/TranslateInlineJyutpingState;Lkotlin/jvm/functions/Function1;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Ltop/solriza/yyp/core/auth/AuthSession;Ljava/lang/String;)V",
    0
),
    Function1<String, Unit> {
    override fun invoke(p1: String) {
            `TranslateScreen$openJyutpingResult`(
                inlineJyutpingState,
                onOpenProductPath,
                notice,
                direction,
                session,
                p1
            )
    }
}
