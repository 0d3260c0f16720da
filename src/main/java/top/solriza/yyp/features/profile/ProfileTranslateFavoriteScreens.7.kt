/*
 * Lays a draggable surface holding the plain favorite row over a fixed-width delete button
 * anchored to the row's right edge. Horizontal drags move one shared Animatable offset, clamped
 * between minus the action width and zero, and releasing snaps it fully open or closed. The delete
 * button is composed only while the offset is negative, and its height follows the row height
 * measured from the surface. Tapping it closes the row and calls onDelete, and while deleting is
 * true both the drag handling and the button click are turned off.
 */
package top.solriza.yyp.features.profile

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import kotlinx.coroutines.launch
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

// Row that reveals a delete action when swiped to the left.
@Composable
fun ProfileTranslateFavoriteSwipeRow(
    modifier: Modifier,
    item: TranslateFavoriteItem,
    deleting: Boolean,
    synthesizing: Boolean,
    playing: Boolean,
    playbackDisabled: Boolean,
    onPlay: () -> Unit,
    onCopy: () -> Unit,
    onDelete: () -> Unit
) {
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()
    // Must match the 84.dp button width below so a fully open row reveals exactly the button; at
    // density 2.5 this is 210 px.
    val actionWidthPx = with(density) { 84.dp.toPx() }
    // Keyed on item.uuid so a slot reused for another item starts with zero height and a closed
    // offset instead of keeping the previous item's state.
    var rowHeightPx by remember(item.uuid) { mutableIntStateOf(0) }
    val rowOffset = remember(item.uuid) { Animatable(0f) }
    // Height is zero until the surface has been measured, so the button falls back to filling the
    // available height until then.
    val actionHeightModifier = if (rowHeightPx > 0) {
        Modifier.height(with(density) { rowHeightPx.toDp() })
    } else {
        Modifier.fillMaxHeight()
    }

    Box(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        // The -0.5 threshold skips composing the button for offsets that would round to zero
        // pixels when drawn.
        if (rowOffset.value < -0.5f) {
            Box(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .width(84.dp)
                    .then(actionHeightModifier)
                    .background(MaterialTheme.colorScheme.error)
                    .clickable(enabled = !deleting) {
                        // The close animation runs in its own coroutine and onDelete is called
                        // right away, without waiting for it to finish.
                        scope.launch {
                            rowOffset.animateTo(0f)
                        }
                        onDelete()
                    },
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(
                        imageVector = Icons.Filled.DeleteOutline,
                        contentDescription = AppStrings.get(R.string.shell_8b3f44c34951),
                        modifier = Modifier.size(20.dp),
                        tint = Color.White
                    )
                    Text(
                        text = AppStrings.get(R.string.shell_3755f56f2f83),
                        color = Color.White,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        }
        // Composed after the action Box so it draws on top and hides the button whenever the
        // offset is zero.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .offset { IntOffset(rowOffset.value.roundToInt(), 0) }
                .onSizeChanged { rowHeightPx = it.height }
                .pointerInput(deleting, actionWidthPx) {
                    if (deleting) return@pointerInput
                    detectHorizontalDragGestures(
                        onDragStart = {
                            scope.launch {
                                // Stops any running snap or close animation so the drag continues
                                // from the row's current position.
                                rowOffset.stop()
                            }
                        },
                        onDragEnd = {
                            // Snap open when dragged past half the action width, otherwise close.
                            val target = if (rowOffset.value <= -actionWidthPx / 2f) -actionWidthPx else 0f
                            scope.launch {
                                // With a 210 px action, a release at -120 opens to -210, while a
                                // release at -90 closes to 0.
                                rowOffset.animateTo(target)
                            }
                        },
                        onDragCancel = {
                            scope.launch {
                                // A cancelled drag always closes the row, whatever its position.
                                rowOffset.animateTo(0f)
                            }
                        },
                        onHorizontalDrag = { change, dragAmount ->
                            val nextOffset = (rowOffset.value + dragAmount).coerceIn(-actionWidthPx, 0f)
                            if (nextOffset != rowOffset.value) {
                                // Consumed only when the offset really moves, so a rightward drag
                                // on a closed row or a leftward drag past full open is left for
                                // parent handlers.
                                change.consume()
                                scope.launch {
                                    // snapTo moves the row with the finger at once, with no
                                    // animation.
                                    rowOffset.snapTo(nextOffset)
                                }
                            }
                        }
                    )
                },
            color = profileCardContainer
        ) {
            // Playback and copy go to the plain row; onDelete is reached only through the swipe
            // action.
            ProfileTranslateFavoritePlainRow(
                item = item,
                deleting = deleting,
                synthesizing = synthesizing,
                playing = playing,
                playbackDisabled = playbackDisabled,
                onPlay = onPlay,
                onCopy = onCopy
            )
        }
    }
}
