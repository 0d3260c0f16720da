/*
 * Slides a swipe row's offset back to zero with an animation. It suspends until the row settles,
 * and a newer animation on the same Animatable interrupts it.
 */
package top.solriza.yyp.features.profile

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope

internal class ProfileFavoriteSwipeRowReset(
    private val rowOffset: Animatable<Float, AnimationVector1D>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        rowOffset.animateTo(0f)
    }
}
