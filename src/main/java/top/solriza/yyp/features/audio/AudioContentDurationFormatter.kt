/*
 * Turns millisecond lengths into localized text: a duration label built from minute or second
 * strings, and an mm:ss clock.
 */
package top.solriza.yyp.features.audio

import kotlin.math.round
import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

object AudioContentDurationFormatter {
    fun label(milliseconds: Int): String {
        // Zero or negative lengths give an empty label.
        if (milliseconds <= 0) return ""
        // From one minute up, the value is rounded to one decimal place: 90,000 ms gives 1.5, and
        // 120,000 ms gives 2.0, which is passed as the Int 2 so no trailing decimal shows.
        if (milliseconds >= 60_000) {
            val minutes = roundToOneDecimal(milliseconds / 60_000f)
            return if (minutes % 1f == 0f) {
                AppStrings.get(R.string.media_e05392978802, minutes.toInt())
            } else {
                AppStrings.get(R.string.media_e05392978802, minutes)
            }
        }
        // Under a minute, seconds are truncated and then clamped, so 400 ms still reads as 1.
        val seconds = (milliseconds / 1_000f).toInt().coerceIn(1, 59)
        return AppStrings.get(R.string.media_33f200b3910f, seconds)
    }

    fun clock(milliseconds: Long): String {
        // Minutes have no cap and negative input reads as 00:00, so 3,725,000 ms gives 62:05.
        val totalSeconds = milliseconds.coerceAtLeast(0L) / 1_000L
        return "%02d:%02d".format(totalSeconds / 60L, totalSeconds % 60L)
    }

    private fun roundToOneDecimal(value: Float): Float = round(value * 10f) / 10f
}
