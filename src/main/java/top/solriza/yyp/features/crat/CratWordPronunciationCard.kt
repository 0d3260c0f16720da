/*
 * Draws one card that lists word rows. Each row shows a wrapping line of per-character ruby tokens
 * with a status icon at the end. All state comes from the caller: the active row id, whether
 * selection mode is on, and predicates that say whether a row is selected and whether its pinyin
 * is shown. The card keeps no state of its own and rebuilds everything from these values on each
 * recomposition. Taps go back to the caller as a row index and long presses as a row id.
 * `displayTokens` turns a row into the character and pinyin pairs that `RubyTokenView` draws.
 */
package top.solriza.yyp.features.crat

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.StopCircle
import androidx.compose.material.icons.outlined.PlayCircle
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyTokenData
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.core.ruby.RubyTokenTypography
import top.solriza.yyp.core.ruby.RubyTokenView

@Composable
internal fun CratWordPronunciationCard(
    rows: List<CratWordPronunciationCardRow>,
    activeRowId: String?,
    isSelecting: Boolean,
    isSelected: (String) -> Boolean,
    showPinyin: (String) -> Boolean,
    displayStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
    onRowClick: (Int) -> Unit,
    onRowLongClick: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Selection takes precedence over playback. If one row is selected and another is active, the
    // card gets the 2dp green border. The 1dp blue border appears only when no row is selected and
    // some row's id equals `activeRowId`. A null `activeRowId` never matches, so the card then has
    // no border.
    val cardBorder = when {
        rows.any { isSelected(it.id) } -> BorderStroke(2.dp, cratSelectionGreen)
        rows.any { it.id == activeRowId } -> BorderStroke(1.dp, cratPrimaryBlue)
        else -> null
    }
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        color = cratSurface,
        shadowElevation = 3.dp,
        border = cardBorder
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The loop index serves two purposes: it is passed to `onRowClick`, and it is compared
            // with `lastIndex` to decide where dividers go.
            rows.forEachIndexed { index, row ->
                val rowSelected = isSelected(row.id)
                // The clickable and the background come before the padding, so both the tap target
                // and the selection wash cover the whole padded row. The minimum height keeps
                // short rows at least 76dp tall.
                val rowModifier = Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = 76.dp)
                    .combinedClickable(
                        onClick = { onRowClick(index) },
                        onLongClick = { onRowLongClick(row.id) }
                    )
                    .background(if (rowSelected) cratSelectionWash else Color.Transparent)
                    .padding(start = 14.dp, top = 12.dp, end = 10.dp, bottom = 12.dp)
                Row(
                    modifier = rowModifier,
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // The weight lets the tokens take all the width the 32dp icon and the 10dp gap
                    // leave free, so long words wrap onto more lines instead of pushing the icon
                    // out.
                    FlowRow(
                        modifier = Modifier.weight(1f),
                        horizontalArrangement = Arrangement.spacedBy(5.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        // Each token gets a fixed 52dp width so characters line up in even
                        // columns. The pinyin is blurred only when the row has a pronunciation and
                        // `showPinyin` returns false. Rows without a pronunciation show their
                        // empty pinyin unblurred.
                        displayTokens(row).forEach { token ->
                            RubyTokenView(
                                data = RubyTokenData.fromRaw(
                                    text = token.text,
                                    rawPinyin = token.pinyin,
                                    pinyinScheme = pinyinScheme
                                ),
                                modifier = Modifier.width(52.dp),
                                isActive = activeRowId == row.id,
                                displayStyle = displayStyle,
                                pinyinBlur = row.pronunciation != null && !showPinyin(row.id),
                                typography = RubyTokenTypography.cratWordCard
                            )
                        }
                    }
                    // At most one icon is shown. A selected row shows the check mark even in
                    // selection mode. An unselected row shows play/stop only when it has a
                    // pronunciation and selection mode is off. Otherwise the icon slot stays
                    // empty.
                    if (rowSelected) {
                        Icon(
                            imageVector = Icons.Filled.CheckCircle,
                            contentDescription = AppStrings.get(R.string.learning_crat_char_learning_screen_743aaf95),
                            modifier = Modifier.size(32.dp),
                            tint = cratSelectionGreen
                        )
                    } else if (row.pronunciation != null && !isSelecting) {
                        Icon(
                            imageVector = if (activeRowId == row.id) {
                                Icons.Filled.StopCircle
                            } else {
                                Icons.Outlined.PlayCircle
                            },
                            contentDescription = if (activeRowId == row.id) {
                                AppStrings.get(R.string.learning_crat_char_learning_screen_91c9b2b1)
                            } else {
                                AppStrings.get(R.string.learning_crat_char_learning_screen_21925350)
                            },
                            modifier = Modifier.size(32.dp),
                            tint = cratPrimaryBlue
                        )
                    }
                }
                // Dividers go only between rows: three rows get two dividers, and a single row
                // gets none.
                if (index < rows.lastIndex) {
                    HorizontalDivider(
                        modifier = Modifier.padding(start = 14.dp),
                        color = cratPanelBorder
                    )
                }
            }
        }
    }
}

// Pairs each character of the row text with its playable pinyin token, or "" when none exists.
private fun displayTokens(row: CratWordPronunciationCardRow): List<CratWordToken> {
    // A null pronunciation gives every character an empty pinyin. Pairing goes by position: with
    // text of 3 characters and 2 tokens, the third character gets "". Tokens beyond the text
    // length are dropped. `mapIndexed` walks UTF-16 chars, so a character outside the BMP becomes
    // two tokens.
    val pronunciationTokens = row.pronunciation?.playableTokens ?: emptyList()
    return row.text.mapIndexed { index, character ->
        CratWordToken(
            text = character.toString(),
            pinyin = pronunciationTokens.getOrElse(index) { "" }
        )
    }
}
