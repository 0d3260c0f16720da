/*
 * Small stateless Compose pieces: a pill-shaped label, a label-over-text block, and a 38 dp
 * circular action button. Callers pass in all text, flags and the click callback. The button
 * computes one tint from its enabled flag and hands it, with the loading flag and icon, to
 * TranslateFavoriteActionButtonContent to draw the inside.
 */
package top.solriza.yyp.features.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppColors

/** 展示一个方向标签。 */
@Composable
internal fun TranslateDirectionChip(text: String) {
    // CircleShape on a Surface keeps the ends round at any text width, and contentColor sets the
    // warning text color for the Text inside.
    Surface(
        shape = CircleShape,
        color = AppColors.warningSurface,
        contentColor = AppColors.warningText
    ) {
        // One line with an ellipsis keeps the chip a single row high, however long the direction
        // text is.
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 9.dp, vertical = 4.dp),
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/** 已收藏文本的标题与正文块，正文为空时显示占位文案。 */
@Composable
internal fun TranslateFavoriteTextBlock(
    label: String,
    text: String,
    emphasized: Boolean,
    maxLines: Int = 2
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = label,
            color = profileMutedText,
            style = MaterialTheme.typography.bodySmall,
            fontWeight = FontWeight.SemiBold
        )
        // ifBlank also catches whitespace-only text, so "  " shows the string resource instead of
        // empty space.
        Text(
            text = text.ifBlank { AppStrings.get(R.string.shell_de7dadfa3140) },
            color = AppColors.primaryText,
            style = if (emphasized) {
                // When emphasized, the text uses the larger title style with SemiBold weight;
                // otherwise it uses body style with normal weight.
                MaterialTheme.typography.titleMedium
            } else {
                MaterialTheme.typography.bodyLarge
            },
            fontWeight = if (emphasized) FontWeight.SemiBold else FontWeight.Normal,
            maxLines = maxLines,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/** 圆形浅色收藏操作按钮，禁用时降低内容颜色的透明度。 */
@Composable
internal fun TranslateFavoriteActionButton(
    enabled: Boolean,
    contentDescription: String,
    modifier: Modifier = Modifier,
    loading: Boolean = false,
    onClick: () -> Unit,
    icon: @Composable () -> Unit
) {
    // copy sets alpha to an absolute 0.45 when disabled, and the same color tints both the Surface
    // content and the inner content.
    val contentColor = AppColors.brand.copy(alpha = if (enabled) 1f else 0.45f)
    // The description sits on the Surface itself. With enabled false, clickable ignores taps, but
    // the button keeps its 38 dp size.
    Surface(
        modifier = modifier
            .size(38.dp)
            .semantics { this.contentDescription = contentDescription }
            .clickable(enabled = enabled, onClick = onClick),
        shape = CircleShape,
        color = AppColors.secondarySurface,
        contentColor = contentColor
    ) {
        // Arguments are passed by position, so their order must match that function's parameters.
        TranslateFavoriteActionButtonContent(
            loading,
            contentColor,
            icon
        )
    }
}
