/*
 * Animates the shared row offset back to zero, suspending the caller until it settles or another
 * animation interrupts it.
 */
package top.solriza.yyp.features.vocabulary

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal class AnimateRowOffsetBackToRest(
    private val rowOffset: Animatable<Float, AnimationVector1D>,
) {
    suspend fun run() {
        rowOffset.animateTo(0f)
    }
}
