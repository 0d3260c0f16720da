/*
 * Moves a swipe row's offset straight to the given value with no animation. Any animation already
 * running on that Animatable is stopped first, which suits following a drag.
 */
package top.solriza.yyp.features.profile

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope

internal class ProfileFavoriteSwipeRowSnapTo(
    private val rowOffset: Animatable<Float, AnimationVector1D>,
    private val next: Float
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        rowOffset.snapTo(next)
    }
}
