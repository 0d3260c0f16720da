/*
 * Exposes a playback controller's activeTokenId as a String-to-String function. The controller is
 * the bound receiver, so every invoke calls that same controller, and references built on
 * different controllers compare unequal.
 */
package top.solriza.yyp.features.translate

import kotlin.jvm.internal.FunctionReferenceImpl

private class ActiveTokenIdReference(
    controller: TranslateInlineJyutpingPlaybackController
) : FunctionReferenceImpl(
    1,
    controller,
    TranslateInlineJyutpingPlaybackController::class.java,
    "activeTokenId",
    "activeTokenId(Ljava/lang/String;)Ljava/lang/String;",
    0
),
    Function1<String, String> {
    override fun invoke(p1: String): String {
            // Bound reference: the controller is held as the reference's receiver.
            return (receiver as TranslateInlineJyutpingPlaybackController).activeTokenId(p1)
    }
}
