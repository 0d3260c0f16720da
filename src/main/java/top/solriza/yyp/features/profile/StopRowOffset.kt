/*
 * Halts any running row offset animation, leaving the value where it stopped.
 */
package top.solriza.yyp.features.profile

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun Animatable<Float, AnimationVector1D>.stopRowOffset() {
    stop()
}
