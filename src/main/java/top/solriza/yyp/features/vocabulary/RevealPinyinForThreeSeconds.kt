/*
 * Shows pinyin through the shared revealPinyin state for 3000 ms, then hides it; each long press
 * launches this in its own coroutine.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal class RevealPinyinForThreeSeconds(
    private val revealPinyin: MutableState<Boolean>,
) {
    suspend fun run() {
        revealPinyin.value = true
        delay(3000L)
        revealPinyin.value = false
    }
}
