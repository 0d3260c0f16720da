/*
 * Builds a shuffled list of answer choices for a character's romanised reading. The trimmed,
 * lowercased correct reading comes first. It is followed by the same syllable with other tone
 * digits from 1 to 6, then a fixed list of fallback syllables until count is reached. An
 * injectable index source drives the final shuffle, so callers can make the order deterministic.
 */
package top.solriza.yyp.features.zicourse

import kotlin.random.Random

object ZiCourseExamOptionBuilder {
    fun buildOptions(
        pinyin: String,
        count: Int = 4,
        randomIndex: (Int) -> Int = { Random.nextInt(it) },
    ): List<String> {
        val correct = pinyin.trim().lowercase()
        if (correct.isEmpty() || count <= 0) return emptyList()
        val options = mutableListOf(correct)
        val base = correct.replace(Regex("\\d"), "")
        // All digits are joined before parsing, and a reading with no digit counts as tone 1. For
        // example "ma" gives ma, ma2, ma3, ma4, while "jau5" gives jau5, jau1, jau2, jau3.
        val correctTone = correct.replace(Regex("\\D"), "").toIntOrNull() ?: 1
        if (base.isNotBlank()) {
            for (tone in 1..6) {
                if (options.size >= count) break
                val option = "$base$tone"
                if (option != correct && tone != correctTone) options.add(option)
            }
        }
        // Fallbacks already in the list are skipped, so with a large count (above twelve) fewer
        // options than requested can be returned.
        listOf("si6", "zi2", "jau5", "jan4", "hai6", "go3").forEach { fallback ->
            if (options.size >= count) return@forEach
            if (!options.contains(fallback)) options.add(fallback)
        }
        return options.take(count).shuffledUsing(randomIndex)
    }

    // Fisher–Yates shuffle driven by the supplied index source.
    private fun <T> List<T>.shuffledUsing(randomIndex: (Int) -> Int): List<T> {
        if (size <= 1) return this
        val values = toMutableList()
        for (index in values.lastIndex downTo 1) {
            // Clamping keeps an out-of-range index source from breaking the swap.
            val swapIndex = randomIndex(index + 1).coerceIn(0, index)
            val current = values[index]
            values[index] = values[swapIndex]
            values[swapIndex] = current
        }
        return values
    }
}
