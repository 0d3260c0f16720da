/*
 * Seven reading text size steps, each with a stored integer, a label and a multiplier from 0.92 to
 * 1.44 applied to ruby typography. The companion maps stored integers or continuous slider
 * positions back to a valid level.
 */
package top.solriza.yyp.core.ruby

import kotlin.math.roundToInt

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

enum class RubyReadingFontSizeLevel(
    val storageValue: Int,
    private val labelResource: Int,
    val scale: Float,
) {
    SMALLER(0, R.string.shell_ebffe899794f, 0.92f),
    SMALL(1, R.string.shell_922517cc7363, 1.00f),
    STANDARD(2, R.string.shell_8beedd9bb9fe, 1.08f),
    LARGE(3, R.string.shell_0889c349726f, 1.16f),
    LARGER(4, R.string.shell_3b41eee3634c, 1.25f),
    EXTRA_LARGE(5, R.string.shell_7acd8f67f941, 1.34f),
    MAXIMUM(6, R.string.shell_ed690ebb15cc, 1.44f);

    val label: String
        get() = AppStrings.get(labelResource)

    companion object {
        const val STORAGE_KEY = "ruby_reading_font_size_level"

        // Unknown integers, such as a stale or negative stored value, fall back to STANDARD.
        fun fromStorageValue(value: Int): RubyReadingFontSizeLevel {
            return entries.firstOrNull { it.storageValue == value } ?: STANDARD
        }

        // Rounds to the nearest step, then clamps. For example, -0.6 rounds to -1 and is clamped
        // to 0, and 4.4 rounds to 4.
        fun nearestStorageValue(value: Double): Int {
            return value.roundToInt().coerceIn(storageRange)
        }

        val storageRange: IntRange
            get() = (entries.minOf { it.storageValue })..(entries.maxOf { it.storageValue })
    }
}
