/*
 * Sets the typography for three kinds of poetry line (title, meta and body): text and pinyin
 * sizes, line height, gaps, weight and color. Each value is chosen by matching on the variant, so
 * a caller styles a whole line by picking one entry. textColor is composable, so it can only be
 * called during composition.
 */
package top.solriza.yyp.features.audio

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal enum class PoetryLineVariant {
    Title,
    Meta,
    Body;

    val textSize: TextUnit
        get() = when (this) {
            Title -> 26.sp
            Meta -> 17.sp
            Body -> 27.sp
        }

    val lineHeight: TextUnit
        get() = when (this) {
            Title -> 30.sp
            Meta -> 20.sp
            Body -> 31.sp
        }

    val pinyinSize: TextUnit
        get() = when (this) {
            Title -> 12.sp
            Meta -> 10.sp
            Body -> 12.sp
        }

    val toneSize: TextUnit
        get() = when (this) {
            Title -> 8.sp
            Meta -> 7.sp
            Body -> 8.sp
        }

    val pinyinGap: Dp
        get() = when (this) {
            Title -> 2.dp
            Meta -> 1.dp
            Body -> 2.dp
        }

    val segmentSpacing: Dp
        get() = when (this) {
            Title -> 2.dp
            Meta -> 0.dp
            Body -> 4.dp
        }

    val fontWeight: FontWeight
        get() = if (this == Body) FontWeight.SemiBold else FontWeight.Bold

    @Composable
    fun textColor(active: Boolean): Color = when {
        active -> poetryActiveText
        this == Meta -> poetryMetaText
        else -> poetryText
    }

    /**
     * A multi-character token's width grows with its length, with a floor; for example, a
     * 3-character Body token gets 78.dp, a 2-character one gets 52.dp, and a single character gets
     * a fixed 30.dp.
     */
    fun tokenMinWidth(text: String): Dp = when (this) {
        Title -> if (text.length > 1) (text.length * 27).coerceAtLeast(54).dp else 30.dp
        Meta -> if (text.length > 1) (text.length * 20).coerceAtLeast(40).dp else 22.dp
        Body -> if (text.length > 1) (text.length * 26).coerceAtLeast(52).dp else 30.dp
    }
}
