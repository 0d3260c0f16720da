/*
 * Renders one character group from a Jyutping lookup as a panel. A heading row shows the character
 * and an entry count, followed by either a centered placeholder or the entry rows with dividers
 * between them. The caller owns playback state: it passes the currently playing pinyin down, and
 * each row's play tap sends that entry's pinyin back up through onPlay.
 */
package top.solriza.yyp.features.jyutping

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.core.ui.LocalYypUiMetrics

// Card listing one group of Jyutping entries under its character heading,
// with an empty-state text when the group has no entries.
@Composable
internal fun JyutpingGroupCard(modifier: Modifier = Modifier, group: JyutpingCharacterGroup, playingPinyin: String?, pinyinScheme: RubyPinyinScheme, rubyDisplayStyle: RubyTokenDisplayStyle, colors: JyutpingLookupColors, onPlay: (String) -> Unit) {
    // All spacing comes from the composition-local UI metrics, and fixed dp sizes go through
    // scaled(), so the card follows the app-wide size settings.
    val metrics = LocalYypUiMetrics.current
    PanelSurface(modifier = modifier, colors = colors) {
        Column(verticalArrangement = Arrangement.spacedBy(metrics.contentSpacing)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // ifBlank swaps in a localized fallback when the character is empty or only
                // whitespace.
                Text(
                    text = group.character.ifBlank { AppStrings.get(R.string.learning_jyutping_screen_9c38cbc1) },
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                    color = colors.primaryText,
                )
                Spacer(Modifier.width(metrics.scaled(10.dp)))
                // The count string is formatted with the list size, so a group with 3 entries
                // passes 3 as the format argument.
                Text(
                    text = AppStrings.get(R.string.learning_jyutping_screen_78a265e5, group.entries.size),
                    style = MaterialTheme.typography.bodySmall,
                    color = colors.tertiaryText,
                )
            }
            // The placeholder keeps a scaled minimum height of 72dp, so an empty group does not
            // shrink to just its heading.
            if (group.entries.isEmpty()) {
                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = metrics.scaled(72.dp)),
                    text = AppStrings.get(R.string.learning_jyutping_screen_b246458f),
                    style = MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center,
                    color = colors.secondaryText,
                )
            } else {
                // Dividers are drawn only before rows after the first, so 3 entries get 2 dividers
                // and none sit above the first row.
                group.entries.forEachIndexed { index, entry ->
                    if (index > 0) HorizontalDivider(color = colors.separator)
                    // Every row whose pinyin equals playingPinyin is marked as playing, so
                    // duplicate pinyin values light up together. A null playingPinyin marks no
                    // row.
                    JyutpingEntryRow(
                        entry = entry,
                        isPlaying = playingPinyin == entry.pinyin,
                        pinyinScheme = pinyinScheme,
                        rubyDisplayStyle = rubyDisplayStyle,
                        colors = colors,
                        onPlay = { onPlay(entry.pinyin) },
                    )
                }
            }
        }
    }
}
