/*
 * Pointer input handler that watches for long presses only when showPinyin is false. A long press
 * reveals pinyin for three seconds through the shared revealPinyin state. When showPinyin is true,
 * invoke returns at once, so no gesture detection runs.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PinyinLongPressHandler(
    private val showPinyin: Boolean,
    private val coroutineScope: CoroutineScope,
    private val revealPinyin: MutableState<Boolean>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // While pinyin is hidden, a long press shows it briefly
        if (!showPinyin) {
            detectTapGestures(
                onLongPress = {
                    coroutineScope.launch {
                        RevealPinyinForThreeSeconds(revealPinyin).run()
                    }
                },
            )
        }
    }
}
