/*
 * Renders one Jyutping lookup result as a row: a left column with the pinyin drawn as ruby tokens
 * (or placeholder text) above an optional meaning, and a fixed-size play button on the right.
 * JyutpingEntryRow picks each branch from whether entry.pinyin is blank and hands non-blank pinyin
 * to JyutpingPinyinText. JyutpingPinyinText parses the pinyin once per pinyin and scheme pair and
 * draws it in the accent color. Dp sizes pass through LocalYypUiMetrics scaling, so spacing and
 * button size follow the app's UI scale.
 */
package top.solriza.yyp.features.jyutping

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyTokenData
import top.solriza.yyp.core.ruby.RubyTokenDefaults
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.core.ruby.RubyTokenView
import top.solriza.yyp.core.ui.LocalYypUiMetrics

// A single lookup entry: its pinyin (or a placeholder when there is none), its meaning
// and a play button that is enabled only when the entry has pinyin.
@Composable
internal fun JyutpingEntryRow(
    entry: JyutpingEntry,
    isPlaying: Boolean,
    pinyinScheme: RubyPinyinScheme,
    rubyDisplayStyle: RubyTokenDisplayStyle,
    colors: JyutpingLookupColors,
    onPlay: () -> Unit
) {
    val metrics = LocalYypUiMetrics.current
    Row(
        modifier = Modifier.padding(vertical = metrics.scaled(2.dp)),
        horizontalArrangement = Arrangement.spacedBy(metrics.contentSpacing),
        verticalAlignment = Alignment.Top
    ) {
        // weight(1f) gives the column whatever width the fixed-size button leaves, so a long
        // meaning wraps instead of pushing the button out of the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(metrics.scaled(6.dp))
        ) {
            // isBlank also treats whitespace-only pinyin as missing; the same test drives the
            // button's enabled flag and tint, so the placeholder, the disabled click and the
            // tertiary icon color always appear together.
            if (entry.pinyin.isBlank()) {
                Text(
                    AppStrings.get(R.string.learning_jyutping_screen_9b0691d3),
                    color = colors.tertiaryText,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold
                )
            } else {
                JyutpingPinyinText(entry.pinyin, pinyinScheme, rubyDisplayStyle, colors)
            }
            // A blank meaning is left out entirely, so the spacedBy gap leaves no empty line under
            // the pinyin.
            if (entry.meaning.isNotBlank()) {
                Text(
                    entry.meaning,
                    color = colors.secondaryText,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
        // With clickable disabled, onPlay is never invoked for blank pinyin, but the background is
        // still drawn; the corner radius stays at 8dp and is not scaled.
        Box(
            modifier = Modifier
                .size(width = metrics.scaled(48.dp), height = metrics.scaled(42.dp))
                .background(colors.secondarySurface, RoundedCornerShape(8.dp))
                .clickable(enabled = entry.pinyin.isNotBlank(), onClick = onPlay),
            contentAlignment = Alignment.Center
        ) {
            // isPlaying only switches the content description, and both strings take entry.pinyin
            // as their argument; the icon and its tint do not change while playing.
            Icon(
                Icons.AutoMirrored.Filled.VolumeUp,
                contentDescription = if (isPlaying) AppStrings.get(R.string.learning_jyutping_screen_c8d1d7aa, entry.pinyin) else AppStrings.get(R.string.learning_jyutping_screen_5d9593bd, entry.pinyin),
                modifier = Modifier.size(metrics.scaled(22.dp)),
                tint = if (entry.pinyin.isBlank()) colors.tertiaryText else colors.accent
            )
        }
    }
}

@Composable
private fun JyutpingPinyinText(
    pinyin: String,
    scheme: RubyPinyinScheme,
    display: RubyTokenDisplayStyle,
    colors: JyutpingLookupColors
) {
    // Keyed on pinyin and scheme, so parsing reruns only when one of them changes. Text is empty
    // because showText is false below.
    val pyData = remember(pinyin, scheme) {
        RubyTokenData.fromRaw(text = "", rawPinyin = pinyin, pinyinScheme = scheme)
    }
    val baseColors = RubyTokenDefaults.colors()
    // copy keeps every other field of the default colors and sets only these four parts to the
    // accent.
    val pinyinColors = baseColors.copy(
        initial = colors.accent,
        finalPart = colors.accent,
        basic = colors.accent,
        tone = colors.accent
    )
    // The font sizes are fixed sp values and do not go through metrics.scaled, unlike the dp sizes
    // above.
    RubyTokenView(
        data = pyData,
        showText = false,
        displayStyle = display,
        pinyinFontSize = 22.sp,
        toneFontSize = 18.sp,
        colors = pinyinColors
    )
}
