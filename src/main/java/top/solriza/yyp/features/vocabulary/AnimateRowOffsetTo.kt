/*
 * Animates the row offset toward a target fixed at construction, suspending until the value
 * arrives or another animation interrupts it.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal class AnimateRowOffsetTo(
    private val rowOffset: Animatable<Float, AnimationVector1D>,
    private val target: Float,
) {
    suspend fun run() {
        rowOffset.animateTo(target)
    }
}
