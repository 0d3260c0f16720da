/*
 * Wraps an animated move of a swipe row's offset as a suspending callback. It suspends until the
 * offset reaches the fixed target or the animation is interrupted.
 */
package top.solriza.yyp.features.profile

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope

internal class ProfileFavoriteSwipeRowAnimateTo(
    private val rowOffset: Animatable<Float, AnimationVector1D>,
    private val target: Float
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        rowOffset.animateTo(target)
    }
}
