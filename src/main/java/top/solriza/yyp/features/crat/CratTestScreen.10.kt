/*
 * Draws two parts of the crat test screen: a clickable review card for one test entry and a
 * toolbar surface that can sit docked or float. The card shows the entry's question number, a
 * ruby-annotated reading, an optional variant counter and a trailing status icon. The toolbar only
 * styles its container and passes everything else to CratTestToolbarContent. Both take all state
 * as parameters and report taps through callbacks, so selection, playback and loading are owned by
 * the caller.
 */
package top.solriza.yyp.features.crat

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyTokenData
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.core.ruby.RubyTokenTypography
import top.solriza.yyp.core.ruby.RubyTokenView

/**
 * The card holds no state of its own: selection and playback come from the caller, and canPlay
 * only matters when the card is not selected.
 */
@Composable
internal fun CratTestReviewCard(
    entry: CratTestEntry,
    modifier: Modifier,
    isSelected: Boolean,
    isPlaying: Boolean,
    canPlay: Boolean,
    displayStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
    onClick: () -> Unit
) {
    // Selection changes three things together: the background wash, the border width (2dp instead
    // of 1dp) and the border color.
    Surface(
        modifier = modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(10.dp),
        color = if (isSelected) cratSelectionWash else cratSurface,
        shadowElevation = 3.dp,
        border = BorderStroke(
            width = if (isSelected) 2.dp else 1.dp,
            color = if (isSelected) cratSelectionGreen else cratPanelBorder
        )
    ) {
        // With a fixed 86dp height and 12dp padding, 62dp is left for content; the Box stacks the
        // row, the counter and the icon in the same area.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(86.dp)
                .padding(12.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The 36dp end padding keeps the reading clear of the 26dp icon that sits at
            // CenterEnd, leaving 10dp between them.
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(end = 36.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(
                    text = "${entry.questionNumber}.",
                    color = cratMutedText,
                    style = MaterialTheme.typography.labelSmall
                )
                // When pronunciation is null, no reading is drawn and the row shows only the
                // question number; weight(1f) lets the reading fill the remaining width.
                entry.pronunciation?.let { pronunciation ->
                    RubyTokenView(
                        data = RubyTokenData.fromRaw(
                            text = entry.text,
                            rawPinyin = pronunciation.displayText,
                            pinyinScheme = pinyinScheme
                        ),
                        modifier = Modifier.weight(1f),
                        displayStyle = displayStyle,
                        typography = RubyTokenTypography.compactReading
                    )
                }
            }
            // The counter is shown only when an entry has more than one variant; it has no
            // alignment of its own, so it takes the Box's TopStart default.
            if (entry.variantCount > 1) {
                // variantIndex is zero-based, so index 0 of 3 variants reads "1/3".
                Text(
                    text = "${entry.variantIndex + 1}/${entry.variantCount}",
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.Bold
                )
            }
            when {
                // Selection takes precedence: a selected card that can also play shows the check
                // mark, not the play or stop icon. A card with neither shows no icon.
                isSelected -> {
                    Icon(
                        imageVector = Icons.Filled.CheckCircle,
                        contentDescription = AppStrings.get(R.string.learning_crat_char_learning_screen_743aaf95),
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .size(26.dp),
                        tint = cratSelectionGreen
                    )
                }
                // The icon has no click handler of its own; taps reach the card's onClick, and the
                // caller toggles isPlaying, which swaps Stop and PlayArrow.
                canPlay -> {
                    Icon(
                        imageVector = if (isPlaying) Icons.Filled.Stop else Icons.Filled.PlayArrow,
                        contentDescription = AppStrings.get(R.string.learning_crat_char_learning_screen_21925350),
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .size(26.dp),
                        tint = cratPrimaryBlue
                    )
                }
            }
        }
    }
}

/**
 * The floating flag switches the toolbar between a docked bar and a pill with an outline and
 * slightly translucent fill.
 */
@Composable
internal fun CratTestToolbar(
    state: CratTestSessionState,
    isLoading: Boolean,
    onPrimary: () -> Unit,
    onSecondary: () -> Unit,
    modifier: Modifier = Modifier,
    floating: Boolean = false
) {
    // A 999dp corner radius gives a full pill at any toolbar height; only the floating form gets a
    // border.
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = if (floating) RoundedCornerShape(999.dp) else MaterialTheme.shapes.extraSmall,
        color = cratSurface.copy(alpha = if (floating) 0.97f else 1f),
        shadowElevation = 10.dp,
        border = if (floating) BorderStroke(1.dp, cratFloatingBorder) else null
    ) {
        // These arguments are passed by position in a different order from this function's
        // parameters, so a change to either signature must keep them matched.
        CratTestToolbarContent(floating, onPrimary, state, onSecondary, isLoading)
    }
}
