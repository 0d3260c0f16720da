/*
 * Holds the scope, playback settings and revealed-key set, and calls revealPinyin with each key it
 * receives.
 */
package top.solriza.yyp.features.crat

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class PinyinRevealHandler(
    private val coroutineScope: CoroutineScope,
    private val settings: MutableState<CratPlaybackSettings>,
    private val revealedKeys: MutableState<Set<String>>
) : (String) -> Unit {
    override fun invoke(key: String) =
        revealPinyin(coroutineScope, settings, revealedKeys, key)
}
