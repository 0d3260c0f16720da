/*
 * Holds the chosen font size level and pinyin ratio level and combines them into the typography
 * used to render ruby tokens.
 */
package top.solriza.yyp.core.ruby

data class RubyReadingSizeSettings(
    val fontSizeLevel: RubyReadingFontSizeLevel = RubyReadingFontSizeLevel.STANDARD,
    val pinyinRatioLevel: RubyPinyinTextRatioLevel = RubyPinyinTextRatioLevel.STANDARD,
) {
    fun typography(
        layoutBase: RubyTokenTypography = RubyTokenTypography.reading,
        pinyinFontScale: Float = pinyinRatioLevel.pinyinFontScale,
    ): RubyTokenTypography {
        // Always starts from the reading typography and copies only min width, line height and gap
        // from layoutBase. The result is then passed to scaled with the font level's factor, for
        // example 1.08 for STANDARD.
        return RubyTokenTypography.reading.with(
            tokenMinWidth = layoutBase.tokenMinWidth,
            textLineHeight = layoutBase.textLineHeight,
            pinyinTextGap = layoutBase.pinyinTextGap,
            pinyinFontScale = pinyinFontScale,
        ).scaled(fontSizeLevel.scale)
    }

    companion object {
        val default = RubyReadingSizeSettings()
    }
}
