/*
 * Pairs the screen's audioCacheKey helper with two shared states to make a two-argument function.
 * Callers pass a String and a TranslateLanguage. The playbackSettings and isVip holders are added
 * ahead of them at each call.
 */
package top.solriza.yyp.features.translate

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics

private class AudioCacheKeyReference(
    private val playbackSettings: MutableState<TranslatePlaybackSettings?>,
    private val isVip: MutableState<Boolean>
) : FunctionReferenceImpl(
    2,
    Intrinsics.Kotlin::class.java,
    "audioCacheKey",
    "TranslateScreen\$audioCacheKey(Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Ljava/lang/String;Ltop/solriza/yyp/features/translate/TranslateLanguage;)Ljava/lang/String;",
    0
),
    Function2<String, TranslateLanguage, String> {
    /**
     * The states are read inside the helper when invoke runs, not when this object was built. The
     * arguments follow the signature string's order: the two states, then the String, then the
     * language.
     */
    override fun invoke(p1: String, p2: TranslateLanguage): String {
            return `TranslateScreen$audioCacheKey`(playbackSettings, isVip, p1, p2)
    }
}
