/*
 * Moves the row offset instantly to nextOffset without animating, cancelling any animation already
 * running on the same Animatable.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal class SnapRowOffset(
    private val rowOffset: Animatable<Float, AnimationVector1D>,
    private val nextOffset: Float,
) {
    suspend fun run() {
        rowOffset.snapTo(nextOffset)
    }
}
