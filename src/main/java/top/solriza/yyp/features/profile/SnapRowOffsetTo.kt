/*
 * Sets the row offset to next at once, with no animation in between.
 */
package top.solriza.yyp.features.profile

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun Animatable<Float, AnimationVector1D>.snapRowOffsetTo(next: Float) {
    snapTo(targetValue = next)
}
