/*
 * Animates the given row offset to zero with the default animation, suspending until it finishes
 * or is cancelled.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal class AnimateRowOffsetReturn(
    private val rowOffset: Animatable<Float, AnimationVector1D>,
) {
    suspend fun run() {
        rowOffset.animateTo(0f)
    }
}
