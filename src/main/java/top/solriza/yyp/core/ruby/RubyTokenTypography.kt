/*
 * Describes font sizes and spacing for a ruby token. It derives the pinyin and tone sizes from the
 * base text size through two chained scale factors. The companion holds named presets, which
 * callers adjust with with() for field overrides or scaled() for proportional resizing. Instances
 * are immutable, and both methods return new copies.
 */
package top.solriza.yyp.core.ruby

import kotlin.math.max
import kotlin.math.round

data class RubyTokenTypography(
    val textFontSize: Float,
    val textLineHeight: Float = 0f,
    val pinyinTextGap: Float = -1f,
    val tokenMinWidth: Float,
    val pinyinFontScale: Float = DefaultPinyinFontScale,
    val toneFontScale: Float = DefaultToneFontScale,
) {
    /**
     * Rounded to whole units. For the reading preset, 22 × 0.64 = 14.08 gives 14.
     */
    val pinyinFontSize: Float
        get() = round(textFontSize * pinyinFontScale)

    /**
     * Scales the already rounded pinyin size, so the rounding compounds: 14 × 0.77 = 10.78 gives
     * 11.
     */
    val toneFontSize: Float
        get() = round(pinyinFontSize * toneFontScale)

    /**
     * A null argument keeps the current value, so this method cannot clear an override.
     * textFontSize is always carried over unchanged.
     */
    fun with(
        tokenMinWidth: Float? = null,
        textLineHeight: Float? = null,
        pinyinTextGap: Float? = null,
        pinyinFontScale: Float? = null,
        toneFontScale: Float? = null,
    ): RubyTokenTypography =
        RubyTokenTypography(
            textFontSize = textFontSize,
            textLineHeight = textLineHeight ?: this.textLineHeight,
            pinyinTextGap = pinyinTextGap ?: this.pinyinTextGap,
            tokenMinWidth = tokenMinWidth ?: this.tokenMinWidth,
            pinyinFontScale = pinyinFontScale ?: this.pinyinFontScale,
            toneFontScale = toneFontScale ?: this.toneFontScale,
        )

    /**
     * Only sizes are scaled; the two font ratios are copied as they are. A line height of zero or
     * less and a negative gap pass through untouched, so the defaults 0 and -1 survive scaling.
     * For poetryBody.scaled(0.5): 17 becomes 8.5 and rounds to 8, 19.04 becomes 9.52 and rounds to
     * 10, the gap of 0.5 rounds to 0 and is lifted to 1, and the width of 22 becomes 11.
     */
    fun scaled(by: Float): RubyTokenTypography =
        RubyTokenTypography(
            textFontSize = textFontSize.scaledValue(by),
            textLineHeight = if (textLineHeight > 0f) textLineHeight.scaledValue(by) else textLineHeight,
            pinyinTextGap = if (pinyinTextGap >= 0f) pinyinTextGap.scaledValue(by) else pinyinTextGap,
            tokenMinWidth = tokenMinWidth.scaledValue(by),
            pinyinFontScale = pinyinFontScale,
            toneFontScale = toneFontScale,
        )

    /**
     * kotlin.math.round sends ties to the even neighbor, and the max keeps every scaled size at
     * least 1.
     */
    private fun Float.scaledValue(scale: Float): Float = max(1f, round(this * scale))

    companion object {
        private const val DefaultPinyinFontScale = 0.64f
        private const val DefaultToneFontScale = 0.77f

        // Presets that leave out textLineHeight or pinyinTextGap keep the constructor defaults of
        // 0 and -1, which scaled() leaves unscaled.
        val reading = RubyTokenTypography(textFontSize = 22f, tokenMinWidth = 38f)
        val pinyinOnlyReading = RubyTokenTypography(textFontSize = 34f, tokenMinWidth = 38f)
        val lyricReading = RubyTokenTypography(textFontSize = 24f, tokenMinWidth = 32f)
        val compactReading = RubyTokenTypography(textFontSize = 18f, tokenMinWidth = 30f)
        val compactExample = RubyTokenTypography(textFontSize = 19f, tokenMinWidth = 30f)
        val headlineWord = RubyTokenTypography(textFontSize = 30f, tokenMinWidth = 36f)
        val listWord = RubyTokenTypography(textFontSize = 27f, tokenMinWidth = 33f)
        val vocabularyInline = RubyTokenTypography(textFontSize = 24f, tokenMinWidth = 30f)
        val vocabularyChip = RubyTokenTypography(textFontSize = 25f, tokenMinWidth = 38f)
        val pinyinChoice = RubyTokenTypography(textFontSize = 31f, tokenMinWidth = 38f)
        val subtitleCompact = RubyTokenTypography(textFontSize = 18f, textLineHeight = 20f, pinyinTextGap = 1f, tokenMinWidth = 30f)
        val subtitleStandard = RubyTokenTypography(textFontSize = 20f, textLineHeight = 22f, pinyinTextGap = 2f, tokenMinWidth = 36f)
        val subtitleMeta = RubyTokenTypography(textFontSize = 21f, textLineHeight = 23f, pinyinTextGap = 2f, tokenMinWidth = 38f)
        val poetrySubtitle = RubyTokenTypography(textFontSize = 27f, textLineHeight = 31f, pinyinTextGap = 2f, tokenMinWidth = 30f)
        val poetryTitle = RubyTokenTypography(textFontSize = 26f, textLineHeight = 29.12f, pinyinTextGap = 2f, tokenMinWidth = 30f)
        val poetryBody = RubyTokenTypography(textFontSize = 17f, textLineHeight = 19.04f, pinyinTextGap = 1f, tokenMinWidth = 22f)
        val cratCharacterCard = RubyTokenTypography(textFontSize = 28f, tokenMinWidth = 48f)
        val cratWordCard = RubyTokenTypography(textFontSize = 22f, tokenMinWidth = 46f)
        val courseInline = RubyTokenTypography(textFontSize = 21f, textLineHeight = 24f, pinyinTextGap = 2f, tokenMinWidth = 20f)
        val preview = RubyTokenTypography(textFontSize = 24f, tokenMinWidth = 40f)
        val previewLarge = RubyTokenTypography(textFontSize = 26f, tokenMinWidth = 46f)
    }
}
