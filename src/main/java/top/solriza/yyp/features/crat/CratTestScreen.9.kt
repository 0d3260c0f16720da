/*
 * Draws one cell of a test grid: a fixed-height box holding an entry's question number and its
 * text, plus corner status marks and separator lines. The text is shown either with its reading
 * above it or as one bold line. Selection, playback state and the click handler all come from the
 * caller, and the cell only reports taps through onClick. An empty cell, with a null entry, keeps
 * its height, background and bottom rule but shows no content and ignores taps.
 */
package top.solriza.yyp.features.crat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ruby.RubyPinyinScheme
import top.solriza.yyp.core.ruby.RubyTokenData
import top.solriza.yyp.core.ruby.RubyTokenDisplayStyle
import top.solriza.yyp.core.ruby.RubyTokenTypography
import top.solriza.yyp.core.ruby.RubyTokenView
import top.solriza.yyp.core.ui.yypScaledText

// ─────────────────────────────────────────────────────────────────────────
// Internal composables.
// ─────────────────────────────────────────────────────────────────────────

@Composable
internal fun CratTestCellView(
    modifier: Modifier,
    mode: CratSampleMode,
    entry: CratTestEntry?,
    showsPinyin: Boolean,
    isSelected: Boolean,
    isPlaying: Boolean,
    canPlay: Boolean,
    showTrailingDivider: Boolean,
    displayStyle: RubyTokenDisplayStyle,
    pinyinScheme: RubyPinyinScheme,
    onClick: () -> Unit,
) {
    // Height is picked in order: 82.dp whenever pinyin is shown, whatever the mode. Otherwise Word
    // mode gets 52.dp and every other mode 58.dp. Click handling is disabled for a null entry, so
    // blank cells never fire onClick.
    Box(
        modifier = modifier
            .height(if (showsPinyin) 82.dp else if (mode == CratSampleMode.Word) 52.dp else 58.dp)
            .background(if (isSelected) cratSelectionWash else Color.Transparent)
            .clickable(enabled = entry != null, onClick = onClick),
        contentAlignment = Alignment.TopStart,
    ) {
        // Everything in this block composes only for a non-null entry. The separators below it are
        // outside the block and draw either way.
        entry?.let { item ->
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 8.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The question number is followed by a period, so 7 shows as "7.".
                Text(
                    text = item.questionNumber.toString() + ".",
                    color = cratMutedText,
                    style = MaterialTheme.typography.labelSmall,
                )
                // The reading view is used only when pinyin is requested and the entry has a
                // pronunciation. If pronunciation is null, the plain text branch runs, but the
                // cell still keeps the 82.dp pinyin height.
                if (showsPinyin && item.pronunciation != null) {
                    val compactTypography = RubyTokenTypography.compactReading
                    // weight(1f) lets the text take all the row width left after the number.
                    RubyTokenView(
                        data = RubyTokenData.fromRaw(
                            item.text,
                            item.pronunciation.displayText,
                            pinyinScheme,
                        ),
                        modifier = Modifier.weight(1f),
                        typography = compactTypography,
                        displayStyle = displayStyle,
                    )
                } else {
                    // Plain text is kept to one line with an ellipsis. The size is 16.sp in Word
                    // mode and 22.sp otherwise, passed through yypScaledText.
                    Text(
                        text = item.text,
                        modifier = Modifier.weight(1f),
                        color = cratBrandText,
                        fontSize = yypScaledText(if (mode == CratSampleMode.Word) 16.sp else 22.sp),
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
            }
            // Badge and status icons sit in the cell's corners, over the row.
            if (item.variantCount > 1) {
                // The badge shows a one-based position, so variantIndex 0 with variantCount 3
                // reads "1/3". It sits at the top-left corner, over the padded row.
                Text(
                    text = "${item.variantIndex + 1}/${item.variantCount}",
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .background(cratPrimaryWash)
                        .padding(horizontal = 5.dp, vertical = 2.dp),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // The check mark takes precedence, so a selected cell never shows the play or stop
            // icon, even while playing. These icons have no click handler of their own, so taps on
            // them reach the box's clickable.
            if (isSelected) {
                Icon(
                    Icons.Filled.CheckCircle,
                    contentDescription = AppStrings.get(R.string.learning_crat_char_learning_screen_743aaf95),
                    modifier = Modifier.align(Alignment.BottomEnd).padding(5.dp).size(20.dp),
                    tint = cratSelectionGreen,
                )
            } else if (canPlay) {
                // The icon shows Stop while this entry is playing and PlayArrow otherwise.
                Icon(
                    if (isPlaying) Icons.Filled.Stop else Icons.Filled.PlayArrow,
                    contentDescription = AppStrings.get(R.string.learning_crat_char_learning_screen_21925350),
                    modifier = Modifier.align(Alignment.BottomEnd).padding(5.dp).size(20.dp),
                    tint = cratPrimaryBlue,
                )
            }
        }
        // The caller decides whether this cell draws a 1.dp vertical line at its right edge to
        // separate it from the next cell.
        if (showTrailingDivider) {
            Box(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .fillMaxHeight()
                    .width(1.dp)
                    .background(CratTestSeparator),
            )
        }
        // The bottom rule is always drawn, for empty cells too, and it is composed last so it sits
        // above the cell's content.
        Box(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .height(1.dp)
                .background(CratTestSeparator),
        )
    }
}
