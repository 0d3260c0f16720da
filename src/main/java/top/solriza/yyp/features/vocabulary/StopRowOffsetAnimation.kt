/*
 * Halts any running animation on the row offset, leaving the value wherever that animation had
 * reached.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal class StopRowOffsetAnimation(
    private val rowOffset: Animatable<Float, AnimationVector1D>,
) {
    suspend fun run() {
        rowOffset.stop()
    }
}
