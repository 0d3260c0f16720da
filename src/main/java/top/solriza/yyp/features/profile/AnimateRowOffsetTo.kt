/*
 * Animates the row offset from its current value to target, suspending until the animation ends.
 */
package top.solriza.yyp.features.profile

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun Animatable<Float, AnimationVector1D>.animateRowOffsetTo(target: Float) {
    animateTo(targetValue = target)
}
