/*
 * Wraps a playback controller as a one-argument function from String to nullable String. Callers
 * can then pass its activeTokenId lookup wherever a plain lambda is expected.
 */
package top.solriza.yyp.features.translate

import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to [TranslateInlineJyutpingPlaybackController.activeTokenId]. */
internal class ActiveTokenIdFunction(receiver: Any?) :
    FunctionReferenceImpl(
        1,
        receiver,
        TranslateInlineJyutpingPlaybackController::class.java,
        "activeTokenId",
        "activeTokenId(Ljava/lang/String;)Ljava/lang/String;",
        0,
    ),
    Function1<String, String?> {
    /**
     * The bound receiver is cast back to the controller on every call, so it must be a
     * TranslateInlineJyutpingPlaybackController; any other receiver throws ClassCastException
     * here.
     */
    override fun invoke(p1: String): String? = (receiver as TranslateInlineJyutpingPlaybackController).activeTokenId(p1)
}
