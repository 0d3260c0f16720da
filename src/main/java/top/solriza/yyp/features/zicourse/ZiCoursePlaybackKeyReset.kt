/*
 * Waits 1000 ms, then clears the visible playing key unless the version has changed.
 */
package top.solriza.yyp.features.zicourse

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun clearVisiblePlayingKeyAfterDelay(
    version: Int,
    visiblePlayingVersion: MutableIntState,
    visiblePlayingKey: MutableState<String?>,
) {
    delay(1000)
    // If the version changed during the delay, the key is left untouched.
    if (visiblePlayingVersion.intValue == version) {
        visiblePlayingKey.value = null
    }
}
