/*
 * Wraps audioCacheKey as a two-argument callable over a text and a language, holding the
 * playback-settings and VIP state holders so that callers supply only the text and language.
 */
package top.solriza.yyp.features.translate

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics

internal class AudioCacheKeyRef(
    private val playbackSettingsState: MutableState<TranslatePlaybackSettings>,
    private val isVipState: MutableState<Boolean>
) : FunctionReferenceImpl(
    2,
    Intrinsics.Kotlin::class.java,
    "audioCacheKey",
    "TranslateScreen${'$'}audioCacheKey(Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Ljava/lang/String;Ltop/solriza/yyp/features/translate/TranslateLanguage;)Ljava/lang/String;",
    0
), Function2<String, TranslateLanguage, String> {
    /**
     * The captured holders are passed as objects rather than as snapshots of their values, so each
     * key is built from whatever they contain at call time.
     */
    override fun invoke(text: String, language: TranslateLanguage): String {
        return audioCacheKey(playbackSettingsState, isVipState, text, language)
    }

}
