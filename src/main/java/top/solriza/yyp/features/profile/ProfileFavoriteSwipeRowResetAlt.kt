/*
 * Animates the row offset back to zero, like the internal reset, but the class is private to this
 * file. It suspends until the animation finishes or is cancelled.
 */
package top.solriza.yyp.features.profile

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope

private class ProfileFavoriteSwipeRowResetAlt(
    private val rowOffset: Animatable<Float, AnimationVector1D>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        rowOffset.animateTo(0f)
    }
}
