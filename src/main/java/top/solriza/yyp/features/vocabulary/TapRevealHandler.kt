package top.solriza.yyp.features.vocabulary

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * showPinyin is fixed for each instance, so a change to it takes effect only through a new
 * handler.
 */
class TapRevealHandler(
    private val showPinyin: Boolean,
    private val scope: CoroutineScope,
    private val revealPinyin: MutableState<Boolean>,
) : PointerInputEventHandler {
    /**
     * When showPinyin is true this returns at once, and no gestures are detected.
     */
    override suspend fun PointerInputScope.invoke() {
        // Only listen for gestures while pinyin is hidden; a long press reveals it.
        if (!showPinyin) {
            // Each long press launches its own coroutine in the outer scope, so the reveal does
            // not hold up gesture detection.
            detectTapGestures(
                onLongPress = {
                    scope.launch { RevealPinyinForThreeSeconds(revealPinyin).run() }
                },
            )
        }
    }
}
