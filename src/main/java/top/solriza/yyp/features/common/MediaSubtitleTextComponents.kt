/*
 * Lays out one subtitle segment as a row of leading punctuation, content and trailing punctuation,
 * with a thin divider under the content and a one-line annotation centred below it. It also works
 * out a minimum width for a token from its character count. The composable tags each child with a
 * segment-part layout id, and the measure policy finds the children by those ids rather than by
 * their order. When the annotation is wider than the row, the layout widens and shifts everything
 * right so that the annotation is not cut off on the left.
 */
package top.solriza.yyp.features.common

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.roundToInt

@Composable
internal fun MediaSubtitleAnnotatedSegmentLayout(
    annotationText: String,
    annotationTextColor: Color,
    annotationDividerColor: Color,
    dividerOffset: Dp,
    dividerHorizontalInset: Dp,
    annotationSpacing: Dp,
    leadingPunctuation: @Composable () -> Unit,
    content: @Composable () -> Unit,
    trailingPunctuation: @Composable () -> Unit,
) {
    // Lays out the punctuation and content in a row, with a divider under the content
    // and the annotation centred under the content below the divider.
    val measurePolicy = remember(dividerOffset, dividerHorizontalInset, annotationSpacing) {
        // Keyed only on the three Dp values because the policy reads nothing else from the
        // parameters; the text, colours and slots reach it through the children.
        MeasurePolicy { measurables, constraints ->
            val childConstraints = constraints.copy(minWidth = 0, minHeight = 0)
            // first() throws if no child carries the id; the Layout below tags all five parts.
            val leadingPlaceable = measurables.first { it.layoutId == MediaSubtitleSegmentPart.LeadingPunctuation }
                .measure(childConstraints)
            val contentPlaceable = measurables.first { it.layoutId == MediaSubtitleSegmentPart.Content }
                .measure(childConstraints)
            val trailingPlaceable = measurables.first { it.layoutId == MediaSubtitleSegmentPart.TrailingPunctuation }
                .measure(childConstraints)
            val annotationPlaceable = measurables.first { it.layoutId == MediaSubtitleSegmentPart.Annotation }
                .measure(childConstraints)
            // Caps the inset so that a divider under content wider than 12dp stays at least 12dp
            // wide. At density 1, with 40px content and a 16px inset, the inset becomes min(16,
            // 14) = 14 and the divider is 12px wide. Content narrower than 12dp gets no inset.
            val dividerInsetPx = minOf(
                dividerHorizontalInset.roundToPx().toFloat(),
                ((contentPlaceable.width - 12.dp.roundToPx()) / 2f).coerceAtLeast(0f)
            )
            // The 1px floor keeps the fixed-width constraint valid when the content has zero
            // width.
            val dividerWidthPx = (contentPlaceable.width - (dividerInsetPx * 2f)).roundToInt().coerceAtLeast(1)
            val dividerPlaceable = measurables.first { it.layoutId == MediaSubtitleSegmentPart.Divider }
                .measure(
                    childConstraints.copy(
                        minWidth = dividerWidthPx,
                        maxWidth = dividerWidthPx,
                        minHeight = 1.dp.roundToPx(),
                        maxHeight = 1.dp.roundToPx()
                    )
                )
            val textWidth = leadingPlaceable.width + contentPlaceable.width + trailingPlaceable.width
            // All three text parts share a bottom edge at textHeight.
            val textHeight = maxOf(leadingPlaceable.height, contentPlaceable.height, trailingPlaceable.height)
            // This is the content's centre, measured from the row's left edge before any shift.
            val mainRowCenter = leadingPlaceable.width + contentPlaceable.width / 2f
            val annotationLeft = mainRowCenter - annotationPlaceable.width / 2f
            val annotationRight = mainRowCenter + annotationPlaceable.width / 2f
            // Negative when the annotation sticks out past the left edge of the row
            val extraLeft = minOf(0f, annotationLeft)
            // For example, with 0-width punctuation, 20px content and a 60px annotation, the
            // centre is 10 and the annotation spans -20 to 40. extraLeft is -20, so the width is
            // 40 + 20 = 60.
            val width = max(textWidth.toFloat(), annotationRight) - extraLeft
            val height = textHeight +
                dividerOffset.roundToPx() +
                dividerPlaceable.height +
                annotationSpacing.roundToPx() +
                annotationPlaceable.height

            // The width is rounded up, and both sizes are clamped to the parent's constraints, so
            // a clamped size can cut off the parts placed at the edges.
            layout(
                ceil(width).toInt().coerceIn(constraints.minWidth, constraints.maxWidth),
                height.coerceIn(constraints.minHeight, constraints.maxHeight)
            ) {
                // Rounds the overhang outward, so -20.5 gives a shift of 21 and the annotation
                // starts at or right of zero.
                val leftPadding = -floor(extraLeft).toInt()
                leadingPlaceable.placeRelative(leftPadding, textHeight - leadingPlaceable.height)
                contentPlaceable.placeRelative(leftPadding + leadingPlaceable.width, textHeight - contentPlaceable.height)
                trailingPlaceable.placeRelative(
                    leftPadding + leadingPlaceable.width + contentPlaceable.width,
                    textHeight - trailingPlaceable.height
                )
                // The divider sits dividerOffset below the text's bottom edge, and the annotation
                // follows after annotationSpacing.
                val dividerTop = textHeight + dividerOffset.roundToPx()
                dividerPlaceable.placeRelative(
                    leftPadding + leadingPlaceable.width + dividerInsetPx.roundToInt(),
                    dividerTop
                )
                annotationPlaceable.placeRelative(
                    leftPadding + (mainRowCenter - annotationPlaceable.width / 2f).roundToInt(),
                    dividerTop + dividerPlaceable.height + annotationSpacing.roundToPx()
                )
            }
        }
    }

    Layout(
        modifier = Modifier,
        content = {
            Box(modifier = Modifier.layoutId(MediaSubtitleSegmentPart.LeadingPunctuation)) {
                leadingPunctuation()
            }
            Box(modifier = Modifier.layoutId(MediaSubtitleSegmentPart.Content)) {
                content()
            }
            Box(modifier = Modifier.layoutId(MediaSubtitleSegmentPart.TrailingPunctuation)) {
                trailingPunctuation()
            }
            HorizontalDivider(
                modifier = Modifier.layoutId(MediaSubtitleSegmentPart.Divider),
                thickness = 1.dp,
                color = annotationDividerColor
            )
            Text(
                text = annotationText,
                modifier = Modifier.layoutId(MediaSubtitleSegmentPart.Annotation),
                color = annotationTextColor,
                textAlign = TextAlign.Center,
                maxLines = 1,
                style = MaterialTheme.typography.bodySmall,
            )
        },
        measurePolicy = measurePolicy
    )
}

/**
 * Text with more than one character gets its length times base, but at least base + 10. With base
 * 8, "ab" gives max(16, 18) = 18dp and "abcd" gives 32dp. Empty or single-character text gets just
 * base.
 */
internal fun mediaSubtitleTokenMinWidth(text: String, base: Int): Dp {
    val stableBase = if (text.length > 1) {
        maxOf(text.length * base, base + 10)
    } else {
        base
    }
    return stableBase.dp
}
