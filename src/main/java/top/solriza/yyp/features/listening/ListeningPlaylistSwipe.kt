/*
 * Helpers for a card's swipe offset: drags snap within the action width, and edit or delete first
 * animate the card closed, then fire their callback.
 */
package top.solriza.yyp.features.listening

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun resetSwipeThenEdit(
    offsetX: Animatable<Float, AnimationVector1D>,
    onEdit: () -> Unit,
) {
    offsetX.animateTo(0f)
    onEdit()
}

internal suspend fun resetSwipeThenDelete(
    offsetX: Animatable<Float, AnimationVector1D>,
    onDelete: () -> Unit,
) {
    offsetX.animateTo(0f)
    onDelete()
}

internal suspend fun snapSwipeOffset(
    offsetX: Animatable<Float, AnimationVector1D>,
    delta: Float,
    actionWidthPx: Float,
) {
    // Example: value -50, delta -80 and width 100 give -130, which is clamped to -100; any
    // positive sum is clamped to 0.
    offsetX.snapTo((offsetX.value + delta).coerceIn(-actionWidthPx, 0f))
}
