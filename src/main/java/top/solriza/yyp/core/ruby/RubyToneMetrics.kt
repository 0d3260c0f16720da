/*
 * Computes the offsets and sizes for drawing a tone number beside ruby pinyin, scaled from a
 * 24-unit reference font size. annotated picks per-tone values from fixed tables indexed by tones
 * 1 to 9. splitFlat returns a zeroed layout that sets only a number font size.
 * annotatedBottomOverflow runs annotated over tones 1 to 6 to find how far a number can reach
 * below its box.
 */
package top.solriza.yyp.core.ruby

import kotlin.math.ceil
import kotlin.math.max

data class RubyToneMetrics(
    val connectorDy: Float,
    val connectorAngleDegrees: Float,
    val numberDy: Float,
    val connectorWidth: Float,
    val connectorHeight: Float,
    val connectorGap: Float,
    val numberFontSize: Float,
    val toneHeight: Float
) {
    companion object {
        fun annotated(tone: String, pinyinFontSize: Float): RubyToneMetrics {
            // Offsets in the tables are given at size 24, so a pinyin size of 36 gives a scale of
            // 1.5 and tone 4's connectorDy becomes 8 * 1.5 = 12.
            val scale = pinyinFontSize / 24f
            // Blank or non-numeric tones fall back to 1, and numbers out of range are clamped, so
            // "0" becomes 1 and "12" becomes 9.
            val toneKey = tone.trim().toIntOrNull()?.coerceIn(1, 9) ?: 1
            return RubyToneMetrics(
                connectorDy = value(toneKey, -6f, -2f, 4f, 8f, 10f, 9f, -6f, 4f, 9f) * scale,
                connectorAngleDegrees = value(
                    toneKey,
                    0f,
                    -25f,
                    0f,
                    20f,
                    -18f,
                    0f,
                    0f,
                    0f,
                    0f
                ),
                numberDy = value(toneKey, -4f, -3f, 5f, 10f, 5f, 10f, -4f, 5f, 10f) * scale,
                connectorWidth = 8f * scale,
                connectorHeight = (1.5f * scale).coerceIn(1f, 2.5f),
                connectorGap = 2f * scale,
                numberFontSize = pinyinFontSize * 0.76f,
                toneHeight = pinyinFontSize * 1.18f
            )
        }

        fun splitFlat(pinyinFontSize: Float): RubyToneMetrics = RubyToneMetrics(
            connectorDy = 0f,
            connectorAngleDegrees = 0f,
            numberDy = 0f,
            connectorWidth = 0f,
            connectorHeight = 0f,
            connectorGap = 0f,
            numberFontSize = pinyinFontSize * 0.88f,
            toneHeight = 0f
        )

        // Largest bottom overflow over the tones 1 to 6, rounded up.
        internal fun annotatedBottomOverflow(
            pinyinFontSize: Float,
            toneFontSize: Float = 0f
        ): Float {
            var overflow = (1..6).fold(0f) { accumulator, tone ->
                val metrics = annotated(tone.toString(), pinyinFontSize)
                // A tone font size of zero or less means the tone's own numberFontSize is used
                // instead.
                val effectiveToneFontSize = toneFontSize.takeIf { it > 0f } ?: metrics.numberFontSize
                val numberHeight =
                    metrics.toneHeight + max(0f, effectiveToneFontSize - metrics.numberFontSize)
                // At pinyin size 24 with no tone size, numberFontSize is 18.24 and numberHeight is
                // 28.32, so tone 4 gives 14.16 + 10 + 9.12 - 28.32 = 4.96, which rounds up to 5.
                max(
                    accumulator,
                    numberHeight / 2f + metrics.numberDy + effectiveToneFontSize / 2f - numberHeight
                )
            }
            return ceil(max(0f, overflow))
        }

        /**
         * The index is clamped at both ends, so a tone past the table's end reads its last entry.
         */
        private fun value(tone: Int, vararg values: Float): Float =
            values[(tone - 1).coerceAtLeast(0).coerceAtMost(values.lastIndex)]
    }
}
