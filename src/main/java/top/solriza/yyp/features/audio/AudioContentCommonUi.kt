/*
 * Shared building blocks for the audio screens: color getters that forward to the app-wide
 * AppColors palette, one rounded panel shape, and small composables for a centered status message,
 * an error with retry, a VIP-required prompt, a section header and an inline label/value pair. The
 * three panels use the same full-width, 1dp-bordered Surface with AudioPanelShape and differ only
 * in colors and content. None of the composables hold state. Actions are handed straight to caller
 * callbacks, so the caller decides what a retry or VIP tap does and when a panel goes away.
 */
package top.solriza.yyp.features.audio

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ui.AppColors

/**
 * Used by every panel below, so changing it reshapes the state, error and VIP cards together.
 */
internal val AudioPanelShape = RoundedCornerShape(10.dp)

internal val audioPageBackground: Color
    @Composable
    get() = AppColors.pageBackground

internal val audioSurface: Color
    @Composable
    get() = AppColors.surface

internal val audioBrandText: Color
    @Composable
    get() = AppColors.brandText

internal val audioMutedText: Color
    @Composable
    get() = AppColors.mutedBrandText

internal val audioPrimaryBlue: Color
    @Composable
    get() = AppColors.brand

internal val audioPrimaryWash: Color
    @Composable
    get() = AppColors.brandWash

internal val audioPanelBorder: Color
    @Composable
    get() = AppColors.subtleStroke

/**
 * The warning wash and border give the VIP card its fill and outline.
 */
internal val AudioWarningWash: Color
    @Composable
    get() = AppColors.warningSurface

internal val AudioWarningBorder: Color
    @Composable
    get() = AppColors.warningStroke

internal val AudioWarningText: Color
    @Composable
    get() = AppColors.warningText

/** Tint of the promotion banner's notice icon. */
internal val audioPromotionText: Color
    /**
     * Resolves to the same AppColors value as AudioWarningText, so the two always change together.
     */
    @Composable
    get() = AppColors.warningText

@Composable
internal fun AudioContentStatePanel(text: String) {
    // The error panel repeats this frame, so a style change here must be made there too.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = AudioPanelShape,
        color = audioSurface,
        border = BorderStroke(1.dp, audioPanelBorder),
    ) {
        // Padding comes before fillMaxWidth, so the centered text wraps within the panel width
        // minus 44dp.
        Text(
            text = text,
            modifier = Modifier
                .padding(22.dp)
                .fillMaxWidth(),
            color = audioMutedText,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

@Composable
internal fun AudioContentErrorPanel(
    errorText: String,
    onRetry: () -> Unit,
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = AudioPanelShape,
        color = audioSurface,
        border = BorderStroke(1.dp, audioPanelBorder),
    ) {
        // Centers the message and button, with 18dp inset and a 12dp gap between them.
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = errorText,
                color = MaterialTheme.colorScheme.error,
                textAlign = TextAlign.Center,
            )
            // Tapping only invokes onRetry. Any reload and the removal of this panel are up to the
            // caller.
            Button(onClick = onRetry, content = ComposableSingletonsAudioContentCommonUi.`lambda$1676446342`)
        }
    }
}

@Composable
internal fun AudioContentNeedVipCard(onOpenVip: () -> Unit) {
    // Same frame as the other panels but in warning colors, so it stands out from ordinary state
    // messages.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = AudioPanelShape,
        color = AudioWarningWash,
        border = BorderStroke(1.dp, AudioWarningBorder),
    ) {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Unlike the other panels, the message comes from a localized string resource through
            // AppStrings instead of a parameter.
            Text(
                text = AppStrings.get(R.string.media_e74266de42d8),
                color = audioMutedText,
                textAlign = TextAlign.Center,
            )
            Button(onClick = onOpenVip, content = ComposableSingletonsAudioContentCommonUi.`lambda$877073640`)
        }
    }
}

@Composable
internal fun AudioSectionHeader(
    title: String,
    subtitle: String = "",
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(
            text = title,
            color = audioBrandText,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
        )
        // Because isNotBlank is used, a whitespace-only subtitle such as " " is also dropped, and
        // no 4dp gap is added under the title.
        if (subtitle.isNotBlank()) {
            Text(
                text = subtitle,
                color = audioMutedText,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

@Composable
internal fun AudioInlineMeta(
    label: String,
    value: String,
) {
    // Nothing is shown when there is no value to pair with the label.
    if (value.isBlank()) return
    // A blank label with a non-blank value still renders the row, leaving an empty label slot and
    // a 4dp gap before the value.
    Row(
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            color = audioMutedText,
            style = MaterialTheme.typography.labelSmall,
        )
        Text(
            text = value,
            color = audioBrandText,
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
