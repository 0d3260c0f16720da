package top.solriza.yyp.features.listening

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.unit.dp

// Lifts the dragged row: it follows the drag offset and casts a shadow while dragging.
internal class DraggingItemGraphicsBlock(
    private val isDragging: Boolean,
    private val draggingItemOffsetPx: MutableFloatState,
) : (GraphicsLayerScope) -> Unit {
    /**
     * The offset is read from state on every invocation, but isDragging stays fixed for as long as
     * this block instance is used.
     */
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.translationY = if (isDragging) draggingItemOffsetPx.floatValue else 0f
        // The 10.dp is converted with the layer's own density.
        graphicsLayer.shadowElevation = if (isDragging) with(graphicsLayer) { 10.dp.toPx() } else 0f
        graphicsLayer.shape = RoundedCornerShape(14.dp)
    }
}
