/*
 * Holds the reader preferences for a check-in detail: text display mode, repeat counts, word
 * playback interval and ruby reading levels. The stored fields can hold any Int, and normalized
 * gives a copy that is safe to use. The interval label formats the snapped interval in seconds.
 */
package top.solriza.yyp.features.checkin

import kotlin.math.roundToInt
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings
import top.solriza.yyp.core.ruby.RubyPinyinTextRatioLevel
import top.solriza.yyp.core.ruby.RubyReadingFontSizeLevel

data class CheckinDetailSettings(
    val textDisplayMode: CheckinTextDisplayMode = CheckinTextDisplayMode.Annotated,
    val sentenceRepeatCount: Int = 1,
    val singleWordRepeatCount: Int = 1,
    val wordPlaybackIntervalMillis: Int = DefaultWordPlaybackIntervalMillis,
    val readingFontSizeLevel: RubyReadingFontSizeLevel = RubyReadingFontSizeLevel.STANDARD,
    val pinyinRatioLevel: RubyPinyinTextRatioLevel = RubyPinyinTextRatioLevel.STANDARD,
) {
    /**
     * Repeat counts are clamped to 1..10 and the interval becomes a multiple of 100 within
     * 100..2000. The display mode and ruby levels are copied unchanged.
     */
    val normalized: CheckinDetailSettings
        get() = copy(
            sentenceRepeatCount = sentenceRepeatCount.coerceIn(RepeatCountRange),
            singleWordRepeatCount = singleWordRepeatCount.coerceIn(RepeatCountRange),
            wordPlaybackIntervalMillis = normalizeWordPlaybackIntervalMillis(wordPlaybackIntervalMillis),
        )

    val wordPlaybackIntervalLabel: String
        get() = normalizeWordPlaybackIntervalMillis(wordPlaybackIntervalMillis)
            .let { interval ->
                if (interval % 1000 == 0) {
                    AppStrings.get(R.string.media_10d1e25d2c04, interval / 1000)
                } else {
                    AppStrings.get(R.string.media_8be79bd48393, interval / 1000f)
                }
            }

    companion object {
        val RepeatCountRange: IntRange = 1..10
        val WordPlaybackIntervalRange: IntRange = 100..2000
        const val DefaultWordPlaybackIntervalMillis: Int = 200
        const val WordPlaybackIntervalStepMillis: Int = 100

        // Clamps to the allowed range and snaps to the nearest 100 ms step.
        fun normalizeWordPlaybackIntervalMillis(value: Int): Int {
            // Traces: 1234 gives 12.34, which rounds to 12, so 1200. 250 gives 2.5, which
            // roundToInt rounds up to 3, so 300. 50 is raised to 100 first, and 2040 is lowered to
            // 2000.
            val snapped = ((value.coerceIn(WordPlaybackIntervalRange) / 100f).roundToInt() * 100)
            return snapped.coerceIn(WordPlaybackIntervalRange)
        }
    }
}
