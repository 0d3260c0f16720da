/*
 * Builds three stateless, full-width rounded cards for the video episode detail screen: a
 * warning-colored card for a playback error message, a muted panel with centered state text, and
 * an error panel that stacks a localized heading, the error text in the theme's error color and a
 * retry button. The caller supplies all text except that heading, plus the onRetry callback. All
 * three share a 10.dp corner radius and a 1.dp border and differ only in colors, padding and
 * content.
 */
package top.solriza.yyp.features.video

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.features.common.mediaListMutedText
import top.solriza.yyp.features.common.mediaListPanelBorder
import top.solriza.yyp.features.common.mediaListSurface
import top.solriza.yyp.features.common.mediaListWarningBorder
import top.solriza.yyp.features.common.mediaListWarningText
import top.solriza.yyp.features.common.mediaListWarningWash

@Composable
fun VideoEpisodePlaybackErrorCard(message: String) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        color = mediaListWarningWash,
        border = BorderStroke(1.dp, mediaListWarningBorder),
    ) {
        // Padding sits on the Text rather than the Surface, so the warning wash also fills the
        // 12.dp inset around the message.
        Text(
            text = message,
            modifier = Modifier.padding(12.dp),
            color = mediaListWarningText,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

@Composable
fun VideoEpisodeDetailStatePanel(text: String) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        color = mediaListSurface,
        border = BorderStroke(1.dp, mediaListPanelBorder),
    ) {
        // fillMaxWidth on the Text is needed for TextAlign.Center to center across the whole card;
        // without it the Text wraps its content and sits at the start.
        Text(
            text = text,
            modifier = Modifier
                .fillMaxWidth()
                .padding(28.dp),
            color = mediaListMutedText,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

@Composable
fun VideoEpisodeDetailErrorPanel(
    errorText: String,
    onRetry: () -> Unit,
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        color = mediaListSurface,
        border = BorderStroke(1.dp, mediaListPanelBorder),
    ) {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The heading is resolved through AppStrings during composition, so callers cannot
            // change it.
            Text(text = AppStrings.get(R.string.media_8f1577c942f6), fontWeight = FontWeight.SemiBold)
            Text(
                text = errorText,
                color = MaterialTheme.colorScheme.error,
                textAlign = TextAlign.Center,
            )
            // Each click calls onRetry directly, and the panel keeps no loading state, so repeated
            // clicks each trigger it.
            Button(onClick = onRetry, content = ComposableSingletonsVideoEpisodeDetailStateComponents.refreshButtonContent)
        }
    }
}
