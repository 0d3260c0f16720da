/*
 * Renders two Compose layouts that show a status title above a message. One is a padded row that
 * can start with a small spinner. The other is a full-width block, centered with a minimum height,
 * that takes its text colors from the lookup palette. Both read spacing and sizes from the current
 * YypUiMetrics and pass fixed dp values through metrics.scaled rather than using raw constants.
 */
package top.solriza.yyp.features.jyutping

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import top.solriza.yyp.core.ui.LocalYypUiMetrics
import top.solriza.yyp.core.ui.YypUiMetrics

@Composable
private fun stateCardContent(
    metrics: YypUiMetrics,
    loading: Boolean,
    title: String,
    message: String,
) {
    Row(
        modifier = Modifier.padding(metrics.panelContentPadding),
        horizontalArrangement = Arrangement.spacedBy(metrics.contentSpacing),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The spinner appears only while loading; otherwise the text column stands alone, and
        // spacedBy adds its gap only between children that are present.
        if (loading) {
            // The indicator's size goes through metrics.scaled, but its 2.dp stroke width stays
            // fixed.
            CircularProgressIndicator(
                modifier = Modifier.size(metrics.scaled(20.dp)),
                strokeWidth = 2.dp,
            )
        }
        Column(
            verticalArrangement = Arrangement.spacedBy(metrics.scaled(4.dp)),
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = message,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

@Composable
internal fun StateInline(title: String, message: String, colors: JyutpingLookupColors) {
    val metrics = LocalYypUiMetrics.current
    // The scaled 132.dp minimum height stops the block from shrinking to fit short text, and
    // contentAlignment centers the column inside that space.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = metrics.scaled(132.dp)),
        contentAlignment = Alignment.Center,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(metrics.scaled(6.dp)), horizontalAlignment = Alignment.CenterHorizontally) {
            // Title and message take separate colors from the supplied palette, secondaryText and
            // tertiaryText, while their typography still comes from the Material theme.
            Text(
                text = title,
                color = colors.secondaryText,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = message,
                color = colors.tertiaryText,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}
