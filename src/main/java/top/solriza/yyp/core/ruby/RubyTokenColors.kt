/*
 * Compose colors for drawing a token: one per pinyin part, plus text and background colors for
 * active and polyphone states.
 */
package top.solriza.yyp.core.ruby

import androidx.compose.ui.graphics.Color

data class RubyTokenColors(
    val initial: Color,
    val finalPart: Color,
    val tone: Color,
    val basic: Color,
    val text: Color,
    val activePinyin: Color,
    val activeText: Color,
    val polyphoneText: Color,
    val activeBackground: Color,
    val polyphoneBackground: Color
)
