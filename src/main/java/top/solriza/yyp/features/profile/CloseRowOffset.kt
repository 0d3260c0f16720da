/*
 * Animates the row offset back to zero, suspending until the animation ends.
 */
package top.solriza.yyp.features.profile

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun Animatable<Float, AnimationVector1D>.closeRowOffset() {
    animateTo(targetValue = 0f)
}
