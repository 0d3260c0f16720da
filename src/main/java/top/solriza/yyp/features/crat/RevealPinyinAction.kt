/*
 * Captures one entry and passes its id as the key to revealPinyin, along with the scope, the
 * settings holder and the revealed-keys holder, not their current values.
 */
package top.solriza.yyp.features.crat

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class RevealPinyinAction(
    private val entry: CratCharEntry,
    private val coroutineScope: CoroutineScope,
    private val settingsState: MutableState<CratPlaybackSettings>,
    private val revealedKeysState: MutableState<Set<String>>
) : () -> Unit {
    override fun invoke() {
        revealPinyin(
            coroutineScope = coroutineScope,
            settings = settingsState,
            revealedKeys = revealedKeysState,
            key = entry.id
        )
    }
}
