/*
 * Turns raw episode durations into localized minute/second labels, millisecond counts and mm:ss
 * clocks. The raw value may be in seconds or milliseconds. label and milliseconds apply the same
 * rule: values above 1000 are read as milliseconds, and smaller ones as seconds.
 */
package top.solriza.yyp.features.video

import kotlin.math.roundToInt

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

object VideoEpisodeDurationFormatter {
    fun label(rawDuration: Int): String {
        val totalSeconds = seconds(rawDuration)
        if (totalSeconds <= 0) return ""
        val minutes = totalSeconds / 60
        val seconds = totalSeconds % 60
        // Example: 125 seconds gives minutes 2 and seconds 5, so the two-part string is used. 120
        // gives seconds 0, so the minutes-only string is used.
        return if (minutes > 0) {
            if (seconds > 0) {
                AppStrings.get(R.string.media_8dd7518dd67c, minutes, seconds)
            } else {
                AppStrings.get(R.string.media_0ac3cd5b5832, minutes)
            }
        } else {
            AppStrings.get(R.string.media_33f200b3910f, seconds.coerceAtLeast(1))
        }
    }

    // Durations above 1000 are taken as milliseconds, smaller ones as seconds.
    fun milliseconds(rawDuration: Int): Int {
        if (rawDuration <= 0) return 0
        return if (rawDuration > 1_000) rawDuration else rawDuration * 1_000
    }

    fun clock(milliseconds: Long): String {
        if (milliseconds <= 0L) return "00:00"
        val totalSeconds = (milliseconds / 1_000L).coerceAtLeast(0L)
        val minutes = totalSeconds / 60L
        val seconds = totalSeconds % 60L
        // Minutes are not wrapped into hours: 3,723,000 ms gives 3723 s, which prints as 62:03.
        return String.format("%02d:%02d", minutes, seconds)
    }

    private fun seconds(rawDuration: Int): Int {
        if (rawDuration <= 0) return 0
        // Example: 1500 rounds to 2 seconds and 1001 to 1, while exactly 1000 stays 1000 seconds.
        return if (rawDuration > 1_000) {
            (rawDuration / 1_000.0).roundToInt().coerceAtLeast(1)
        } else {
            rawDuration
        }
    }
}
