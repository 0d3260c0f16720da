/*
 * Attaches tap and long-press handling to a subtitle word without any visual indication, picking
 * clickable or combinedClickable from whichever callbacks are non-null.
 */
package top.solriza.yyp.features.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/**
 * 插入或移除可点击/可长按手势。
 */
@Composable
fun Modifier.mediaSubtitleWordGesture(
    key: Any,
    onClick: (() -> Unit)?,
    onLongClick: (() -> Unit)?,
): Modifier {
    // With neither callback, the modifier comes back unchanged, so the word takes no touch input.
    if (onClick == null && onLongClick == null) return this
    // Keyed on key, so a new interaction source is created whenever the key changes.
    val interactionSource = remember(key) { MutableInteractionSource() }
    // A long-press-only word still uses combinedClickable, with an empty click action.
    return when {
        onClick != null && onLongClick != null -> this.combinedClickable(
            interactionSource = interactionSource,
            indication = null,
            onLongClick = onLongClick,
            onClick = onClick,
        )

        onClick != null -> this.clickable(
            interactionSource = interactionSource,
            indication = null,
            onClick = onClick,
        )

        else -> this.combinedClickable(
            interactionSource = interactionSource,
            indication = null,
            onLongClick = onLongClick,
            onClick = {},
        )
    }
}
