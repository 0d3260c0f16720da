/*
 * Halts any animation running on a swipe row's offset and leaves the offset at its current value.
 * When nothing is animating, the call has no visible effect.
 */
package top.solriza.yyp.features.profile

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope

internal class ProfileFavoriteSwipeRowStop(
    private val rowOffset: Animatable<Float, AnimationVector1D>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        rowOffset.stop()
    }
}
