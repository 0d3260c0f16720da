/*
 * Provides two Compose pieces for the Jyutping lookup screen: a tappable history row that switches
 * between a flat look and a tinted, padded one, and a bordered card that shows a title, a message
 * and an optional spinner. Both read LocalYypUiMetrics and pass most dp sizes through
 * metrics.scaled, so their spacing follows the shared UI scale. Both take their colors from a
 * JyutpingLookupColors supplied by the caller.
 */
package top.solriza.yyp.features.jyutping

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import top.solriza.yyp.core.ui.LocalYypUiMetrics

/**
 * Used by StateCard; HistoryItem builds its own 8.dp shape inline.
 */
private val panelShape = RoundedCornerShape(8.dp)

@Composable
internal fun HistoryItem(
    text: String,
    expanded: Boolean,
    colors: JyutpingLookupColors,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val metrics = LocalYypUiMetrics.current
    // Padding comes after background and clickable, so the tint and the touch area both cover the
    // padded space. Horizontal padding is not scaled: expanded gives 14.dp across and scaled 12.dp
    // vertically, while collapsed gives 0.dp across and scaled 10.dp, so the icon sits on the
    // caller's content edge.
    Row(
        modifier = modifier
            .background(
                color = if (expanded) colors.secondarySurface else Color.Transparent,
                shape = RoundedCornerShape(8.dp),
            )
            .clickable { onClick() }
            .padding(
                horizontal = if (expanded) 14.dp else 0.dp,
                vertical = metrics.scaled(if (expanded) 12.dp else 10.dp),
            ),
        horizontalArrangement = Arrangement.spacedBy(metrics.scaled(10.dp)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both icons pass a null contentDescription, so accessibility services read only the row
        // text.
        Icon(
            imageVector = Icons.Filled.History,
            contentDescription = null,
            tint = colors.secondaryText,
        )
        // weight(1f) takes all leftover width, which keeps the chevron pinned to the end edge.
        Text(
            text = text,
            color = colors.primaryText,
            style = MaterialTheme.typography.bodyLarge,
            modifier = Modifier.weight(1f),
        )
        Icon(
            imageVector = Icons.Filled.ChevronRight,
            contentDescription = null,
            tint = colors.tertiaryText,
        )
    }
}

/**
 * Because colors follows the defaulted showProgress, a caller that omits showProgress must pass
 * colors by name.
 */
@Composable
internal fun StateCard(
    title: String,
    message: String,
    showProgress: Boolean = false,
    colors: JyutpingLookupColors,
) {
    val metrics = LocalYypUiMetrics.current
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = panelShape,
        color = colors.stateSurface,
        contentColor = colors.secondaryText,
        border = BorderStroke(1.dp, colors.stroke),
    ) {
        Row(
            modifier = Modifier.padding(metrics.scaled(14.dp)),
            horizontalArrangement = Arrangement.spacedBy(metrics.scaled(10.dp)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The spinner has a fixed spoken description, since it has no visible label of its
            // own.
            if (showProgress) {
                CircularProgressIndicator(
                    color = colors.secondaryText,
                    strokeWidth = metrics.scaled(2.dp),
                    modifier = Modifier
                        .size(metrics.scaled(18.dp))
                        .semantics { contentDescription = "正在加载" },
                )
            }
            // weight(1f) limits the texts to the width left after the optional spinner, so long
            // messages wrap instead of overflowing.
            Column(
                verticalArrangement = Arrangement.spacedBy(metrics.scaled(8.dp)),
                modifier = Modifier.weight(1f),
            ) {
                Text(
                    text = title,
                    color = colors.primaryText,
                    style = MaterialTheme.typography.labelMedium,
                )
                Text(
                    text = message,
                    color = colors.tertiaryText,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}
