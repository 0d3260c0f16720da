/*
 * Returns the row offset to zero by animation; the caller stays suspended until the animation ends
 * or is cancelled.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal class AnimateRowOffsetToRest(
    private val rowOffset: Animatable<Float, AnimationVector1D>,
) {
    suspend fun run() {
        rowOffset.animateTo(0f)
    }
}
