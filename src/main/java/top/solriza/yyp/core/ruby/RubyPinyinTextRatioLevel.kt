/*
 * Four steps of pinyin-to-character size ratio, each stored as an integer and carrying the font
 * scale used for the pinyin line. The companion converts stored or slider values back into a valid
 * level.
 */
package top.solriza.yyp.core.ruby

import kotlin.math.roundToInt

import top.solriza.yyp.R
import top.solriza.yyp.core.localization.AppStrings

enum class RubyPinyinTextRatioLevel(
    val storageValue: Int,
    private val labelResource: Int,
    val pinyinFontScale: Float,
) {
    SMALL(0, R.string.shell_ebffe899794f, 0.58f),
    STANDARD(1, R.string.shell_8beedd9bb9fe, 0.64f),
    LARGE(2, R.string.shell_3b41eee3634c, 0.70f),
    EXTRA_LARGE(3, R.string.shell_7acd8f67f941, 0.76f);

    val label: String
        get() = AppStrings.get(labelResource)

    companion object {
        const val STORAGE_KEY = "ruby_pinyin_text_ratio_level"

        // Any integer outside 0..3 falls back to STANDARD rather than failing.
        fun fromStorageValue(value: Int): RubyPinyinTextRatioLevel {
            return entries.firstOrNull { it.storageValue == value } ?: STANDARD
        }

        // Rounds and then clamps to storageRange. For example, 2.5 rounds to 3, and 7.2 rounds to
        // 7 and is clamped to 3.
        fun nearestStorageValue(value: Double): Int {
            return value.roundToInt().coerceIn(storageRange)
        }

        // Derived from the entries on every read, so it is currently 0..3 and follows any added
        // level.
        val storageRange: IntRange
            get() = (entries.minOf { it.storageValue })..(entries.maxOf { it.storageValue })
    }
}
