/*
 * Turns revealPinyin into a per-key callback. The scope, the settings holder and the holder of
 * revealed keys are shared with the caller, so each call works on their current values.
 */
package top.solriza.yyp.features.crat

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class RevealPinyinAction(
    private val coroutineScope: CoroutineScope,
    private val settings: MutableState<CratPlaybackSettings>,
    private val revealedKeys: MutableState<Set<String>>
) : (String) -> Unit {
    override fun invoke(key: String) {
        revealPinyin(
            coroutineScope = coroutineScope,
            settings = settings,
            revealedKeys = revealedKeys,
            key = key
        )
    }
}
