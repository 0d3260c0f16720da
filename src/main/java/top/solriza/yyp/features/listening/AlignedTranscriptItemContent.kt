/*
 * Renders one transcript paragraph as a lazy-list row and is invoked once per index with its item
 * scope, which the body does not use. The row whose index equals activeParagraph is highlighted.
 * Tapping a row seeks playback to the paragraph's start, but only when the paragraph has a
 * playback range. Each row stacks optional pinyin, the paragraph text and an optional translation.
 */
package top.solriza.yyp.features.listening

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import top.solriza.yyp.core.ui.yypScaledText
import top.solriza.yyp.features.audio.AudioSubtitleParagraph

internal class AlignedTranscriptItemContent(
    private val items: List<AudioSubtitleParagraph>,
    private val activeParagraph: Int,
    private val playback: ListeningPlaybackController,
    private val showPinyin: Boolean,
    private val showTranslation: Boolean,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val paragraph = items[index]
        val active = index == activeParagraph
        // A paragraph without a playback range still renders, but its clickable modifier is
        // disabled, so tapping it does nothing.
        val canSeek = paragraph.hasPlaybackRange
        // The click lambda is remembered per controller and paragraph, so recompositions reuse the
        // same lambda until either of them changes.
        val onClick = remember(playback, paragraph) { { playback.seekTo(paragraph.startMilliseconds) } }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(18.dp))
                .background(
                    if (active) {
                        Color.White.copy(alpha = 0.14f)
                    } else {
                        Color.Transparent
                    }
                )
                .clickable(enabled = canSeek, onClick = onClick)
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(5.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            if (showPinyin) {
                // Pinyin takes the first reading of every word across all segments, drops blank
                // readings and joins the rest with single spaces; for example, readings "ni", ""
                // and "hao" give "ni hao".
                val pinyin = paragraph.segments
                    .flatMap { it.words }
                    .map { it.primaryPinyin }
                    .filter { it.isNotBlank() }
                    .joinToString(" ")
                // If every reading is blank, the pinyin line is left out rather than drawn empty.
                if (pinyin.isNotBlank()) {
                    Text(
                        text = pinyin,
                        color = Color(0xFF83D8FF),
                        fontSize = yypScaledText(if (active) 17.sp else 15.sp),
                        textAlign = TextAlign.Center
                    )
                }
            }

            // The active paragraph is larger, bold and fully opaque, while other paragraphs are
            // smaller, medium weight and at 72% alpha; line height stays 34.sp scaled in both
            // cases.
            Text(
                text = paragraph.plainText,
                color = Color.White.copy(alpha = if (active) 1f else 0.72f),
                fontSize = yypScaledText(if (active) 27.sp else 23.sp),
                fontWeight = if (active) FontWeight.Bold else FontWeight.Medium,
                textAlign = TextAlign.Center,
                lineHeight = yypScaledText(34.sp)
            )

            // The translation shows only when it is enabled and not blank, and it has no active
            // styling.
            if (showTranslation && paragraph.translation.isNotBlank()) {
                Text(
                    text = paragraph.translation,
                    color = Color.White.copy(alpha = 0.6f),
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}
