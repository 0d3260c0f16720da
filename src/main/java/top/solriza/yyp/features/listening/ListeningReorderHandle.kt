/*
 * Draws a 48 dp drag handle for one row of a reorderable list and passes both touch drags and
 * accessibility actions to the caller's callbacks. Vertical drag deltas go to onDrag after a
 * haptic pulse at drag start. The caller decides what those offsets mean and reports back through
 * dragging. Screen readers get the title, a one-based position out of itemCount, and move actions
 * only where a neighbour exists.
 */
package top.solriza.yyp.features.listening

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DragHandle
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppColors

@Composable
fun ListeningReorderHandle(
    itemKey: String,
    itemTitle: String,
    index: Int,
    itemCount: Int,
    enabled: Boolean,
    dragging: Boolean,
    onDragStart: () -> Unit,
    onDrag: (Float) -> Unit,
    onDragEnd: () -> Unit,
    onDragCancel: () -> Unit,
    onMoveUp: () -> Boolean,
    onMoveDown: () -> Boolean
) {
    val hapticFeedback = LocalHapticFeedback.current
    // Always call the latest callbacks without restarting the gesture or semantics blocks
    val currentOnDragStart = rememberUpdatedState(onDragStart)
    val currentOnDrag = rememberUpdatedState(onDrag)
    val currentOnDragEnd = rememberUpdatedState(onDragEnd)
    val currentOnDragCancel = rememberUpdatedState(onDragCancel)
    val currentOnMoveUp = rememberUpdatedState(onMoveUp)
    val currentOnMoveDown = rememberUpdatedState(onMoveDown)
    // The State holders stay the same across recompositions, so this lambda is rebuilt only when
    // title, position, count or enabled changes. Example: index 0 with itemCount 3 yields only the
    // move-down action.
    val semanticsProperties = remember(
        itemTitle,
        index,
        itemCount,
        enabled,
        currentOnMoveUp,
        currentOnMoveDown
    ) {
        val properties: SemanticsPropertyReceiver.() -> Unit = {
            contentDescription = AppStrings.get(R.string.media_4e34b832953b, itemTitle)
            stateDescription = AppStrings.get(R.string.media_0f33777581da, index + 1, itemCount)
            customActions = buildList {
                if (enabled && index > 0) {
                    add(
                        CustomAccessibilityAction(AppStrings.get(R.string.media_8a0c839791d3)) {
                            // The Boolean from onMoveUp becomes the action's result, which tells
                            // the accessibility service whether the move happened.
                            currentOnMoveUp.value()
                        }
                    )
                }
                // With itemCount 1, index 0 fails both checks, so no actions are offered.
                if (enabled && index < itemCount - 1) {
                    add(
                        CustomAccessibilityAction(AppStrings.get(R.string.media_05c46fa3b77c)) {
                            currentOnMoveDown.value()
                        }
                    )
                }
            }
        }
        properties
    }
    val gestureInput = remember(
        enabled,
        hapticFeedback,
        currentOnDragStart,
        currentOnDragEnd,
        currentOnDragCancel,
        currentOnDrag
    ) {
        PointerInputEventHandler {
            // When disabled, the handler returns at once and detects nothing. Because enabled is
            // also a pointerInput key, toggling it restarts this block.
            if (!enabled) return@PointerInputEventHandler
            detectDragGestures(
                onDragStart = {
                    hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                    currentOnDragStart.value()
                },
                onDragEnd = { currentOnDragEnd.value() },
                onDragCancel = { currentOnDragCancel.value() },
                onDrag = { change, amount ->
                    change.consume()
                    currentOnDrag.value(amount.y)
                }
            )
        }
    }
    Box(
        modifier = Modifier
            .size(48.dp)
            .semantics(properties = semanticsProperties)
            .pointerInput(enabled, itemKey, gestureInput),
        contentAlignment = Alignment.Center
    ) {
        // The content description is null because the Box semantics already describe the handle.
        // The tint is brand while dragging; otherwise it is secondary text at 0.72 alpha when
        // enabled and 0.34 when disabled.
        Icon(
            imageVector = Icons.Rounded.DragHandle,
            contentDescription = null,
            modifier = Modifier.size(27.dp),
            tint = if (dragging) AppColors.brand else AppColors.secondaryText.copy(alpha = if (enabled) 0.72f else 0.34f)
        )
    }
}
