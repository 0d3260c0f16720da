/*
 * Suspends until the given offset animation reaches zero, using animateTo's default animation
 * spec.
 */
package top.solriza.yyp.features.listening

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

private suspend fun animateOffsetToZero(offsetX: Animatable<Float, AnimationVector1D>) {
    offsetX.animateTo(0f)
}
