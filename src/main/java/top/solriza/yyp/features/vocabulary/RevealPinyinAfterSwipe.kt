/*
 * Sets revealPinyin to true, suspends for 3000 ms, then sets it back to false; the calling
 * coroutine waits throughout.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal class RevealPinyinAfterSwipe(
    private val revealPinyin: MutableState<Boolean>,
) {
    suspend fun run() {
        revealPinyin.value = true
        delay(3000L)
        revealPinyin.value = false
    }
}
