/*
 * Animates the row offset back to zero with the same code as closeRowOffset.
 */
package top.solriza.yyp.features.profile

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun Animatable<Float, AnimationVector1D>.resetRowOffset() {
    animateTo(targetValue = 0f)
}
